/*
 * Read-only shape of the gateway's decoded reply: a code and message, plus a nested data object
 * with the access code and redirect URL. It has getters only, and a field absent from the reply
 * stays null.
 */
package com.fenvero.runonce.core.jshandler.model;

/**
 * 网关应答（Base64 解码后的 JSON）：code 为 "SUCCESS" 时 data 带访问码和跳转地址
 */
public class TrafficDecodeBean {
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String accessCode;
        private String redirectUrl;

        public String getAccessCode() {
            return accessCode;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
