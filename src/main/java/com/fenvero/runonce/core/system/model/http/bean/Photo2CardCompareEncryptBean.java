package com.fenvero.runonce.core.system.model.http.bean;

/**
 * @description: 加密的公安比对请求体
 */
public class Photo2CardCompareEncryptBean {

    /**
     * jd : Photo2CardCompareForPublicSecurityBean 的 JSON 的数字信封（十六进制）
     */

    private String jd;

    public Photo2CardCompareEncryptBean(String jd) {
        this.jd = jd;
    }
}
