/*
 * Request body set once by the constructor with the ID card number, name, photo string and an int
 * type; it has no getters.
 */
package com.fenvero.runonce.core.system.model.http.bean;

/**
 * 公安人像比对请求体：身份证号、姓名、照片 Base64、类型
 */
public class Photo2CardCompareForPublicSecurityBean {
    private String idCard;
    private String name;
    private String strPhoto;
    private int type;

    public Photo2CardCompareForPublicSecurityBean(String idCard, String name, String strPhoto, int type) {
        this.idCard = idCard;
        this.name = name;
        this.strPhoto = strPhoto;
        this.type = type;
    }
}
