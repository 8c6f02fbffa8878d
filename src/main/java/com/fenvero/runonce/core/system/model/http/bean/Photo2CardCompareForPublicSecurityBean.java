package com.fenvero.runonce.core.system.model.http.bean;

/**
 * @description: 公安比对请求体，转为 JSON 后加密发送
 */
public class Photo2CardCompareForPublicSecurityBean {

    /**
     * idCard : 身份证号
     * name : 姓名
     * strPhoto : 照片 base64，不带前缀
     * type : 比对类型
     */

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
