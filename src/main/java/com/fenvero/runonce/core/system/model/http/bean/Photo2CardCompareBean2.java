/*
 * Request body filled once by the constructor with the ID card number, name and photo string; it
 * has no getters.
 */
package com.fenvero.runonce.core.system.model.http.bean;

/**
 * 人像比对请求体：身份证号、姓名、照片（data URI）
 */
public class Photo2CardCompareBean2 {
    private String idCard;
    private String name;
    private String strPhoto;

    public Photo2CardCompareBean2(String idCard, String name, String strPhoto) {
        this.idCard = idCard;
        this.name = name;
        this.strPhoto = strPhoto;
    }
}
