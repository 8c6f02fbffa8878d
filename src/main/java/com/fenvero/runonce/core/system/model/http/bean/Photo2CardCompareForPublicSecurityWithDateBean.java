package com.fenvero.runonce.core.system.model.http.bean;

/**
 * @description: 公安比对请求体，携带身份证有效期
 */
public class Photo2CardCompareForPublicSecurityWithDateBean {

    /**
     * idCard : 身份证号
     * name : 姓名
     * strPhoto : 照片 base64，不带前缀
     * idCardStartDate : 有效期起
     * idCardEndDate : 有效期止
     */

    private String idCard;
    private String name;
    private String strPhoto;
    private String idCardStartDate;
    private String idCardEndDate;

    public Photo2CardCompareForPublicSecurityWithDateBean(String idCard, String name, String strPhoto, String idCardStartDate, String idCardEndDate) {
        this.idCard = idCard;
        this.name = name;
        this.strPhoto = strPhoto;
        this.idCardStartDate = idCardStartDate;
        this.idCardEndDate = idCardEndDate;
    }
}
