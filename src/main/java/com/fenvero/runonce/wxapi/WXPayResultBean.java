/*
 * Immutable pair of code and message, both strings, fixed at construction; toString prints both
 * fields.
 */
package com.fenvero.runonce.wxapi;

/**
 * 微信支付结果：code 为 errCode，msg 为提示
 */
public class WXPayResultBean {
    private String code;
    private String msg;

    public WXPayResultBean(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "WXPayResultBean{code='" + code + "', msg='" + msg + "'}";
    }
}
