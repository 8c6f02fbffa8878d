/*
 * Single-field request body whose value is fixed by the constructor; it has no getter.
 */
package com.fenvero.runonce.core.system.model.http.bean;

/**
 * 加密的人像比对请求体：jd 为请求 JSON 的数字信封（十六进制）
 */
public class Photo2CardCompareEncryptBean {
    private String jd;

    public Photo2CardCompareEncryptBean(String jd) {
        this.jd = jd;
    }
}
