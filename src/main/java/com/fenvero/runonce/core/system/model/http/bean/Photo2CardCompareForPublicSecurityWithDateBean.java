/*
 * Request body set once by the constructor with the ID card number, name, photo string and the
 * card's start and end dates, all as strings; it has no getters.
 */
package com.fenvero.runonce.core.system.model.http.bean;

/**
 * 带身份证有效期的公安人像比对请求体
 */
public class Photo2CardCompareForPublicSecurityWithDateBean {
    private String idCard;
    private String name;
    private String strPhoto;
    private String startDate;
    private String endDate;

    public Photo2CardCompareForPublicSecurityWithDateBean(String idCard, String name, String strPhoto,
                                                          String startDate, String endDate) {
        this.idCard = idCard;
        this.name = name;
        this.strPhoto = strPhoto;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
