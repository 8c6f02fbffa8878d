/*
 * Plain holder for a server reply. tag, result and reason are independent fields with getters and
 * setters, and nothing here ties result or reason to a tag value.
 */
package com.callavex.base.rxhttp;

/**
 * 通用结果：tag 1 成功（result），0 失败（reason）
 */
public class BaseResultEntity {
    private int tag;
    private Object result;
    private String reason;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
