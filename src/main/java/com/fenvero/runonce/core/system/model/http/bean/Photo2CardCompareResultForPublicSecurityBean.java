/*
 * Face-check reply with code, tag, reason and result. Code and reason also have setters, so a
 * failure can be built or rewritten locally, while tag and result are only read.
 */
package com.fenvero.runonce.core.system.model.http.bean;

/**
 * 公安人像比对结果：code 0 成功（37 姓名不符），tag 1 为同一人，result 为比对流水号
 */
public class Photo2CardCompareResultForPublicSecurityBean {
    private int code;
    private int tag;
    private String reason;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTag() {
        return tag;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getResult() {
        return result;
    }
}
