/*
 * Request body for the gateway, made of a params string and its sign string; both start null until
 * their setters are called.
 */
package com.fenvero.runonce.core.jshandler.model.http.api;

/**
 * 网关请求：params 为参数 JSON 原文，sign 为其签名
 */
public class TrafficRequestBean {
    private String params;
    private String sign;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
