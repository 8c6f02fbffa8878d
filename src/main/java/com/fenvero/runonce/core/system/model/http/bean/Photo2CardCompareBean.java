/*
 * Holds the ID card number and the photo string sent for a photo-to-card check, with plain getters
 * and setters.
 */
package com.fenvero.runonce.core.system.model.http.bean;

/**
 * @description: 身份验证请求体
 */
public class Photo2CardCompareBean {

    /**
     * strPhoto : 照片
     * idCard : 身份证号
     */

    private String strPhoto;
    private String idCard;

    /**
     * Takes the card number first and the photo second, the reverse of the field order; swapping
     * the two String arguments still compiles without error.
     */
    public Photo2CardCompareBean(String idCard, String strPhoto) {
        this.idCard = idCard;
        this.strPhoto = strPhoto;
    }

    public String getStrPhoto() {
        return strPhoto;
    }

    public void setStrPhoto(String strPhoto) {
        this.strPhoto = strPhoto;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

}
