/*
 * Immutable result of a successful face comparison, set once in the constructor: the ID card
 * number, the live photo as a data URI, and the comparison serial number.
 */
package com.fenvero.runonce.core.system.model;

/**
 * 人脸比对成功的结果：身份证号、活体照片（data URI）、比对流水号
 */
public class CompareResultBean {
    private String idcard;
    private String base64;
    private String uuid;

    public CompareResultBean(String idcard, String base64, String uuid) {
        this.idcard = idcard;
        this.base64 = base64;
        this.uuid = uuid;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getBase64() {
        return base64;
    }

    public String getUuid() {
        return uuid;
    }
}
