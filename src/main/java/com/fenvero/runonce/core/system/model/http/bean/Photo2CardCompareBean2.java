package com.fenvero.runonce.core.system.model.http.bean;

/**
 * @description: 人像比对请求体（comparealive）
 */
public class Photo2CardCompareBean2 {

    /**
     * idCard : 身份证号
     * name : 姓名
     * strPhoto : 照片，带 data URI 前缀
     */

    private String idCard;
    private String name;
    private String strPhoto;

    public Photo2CardCompareBean2(String idCard, String name, String strPhoto) {
        this.idCard = idCard;
        this.name = name;
        this.strPhoto = strPhoto;
    }
}
