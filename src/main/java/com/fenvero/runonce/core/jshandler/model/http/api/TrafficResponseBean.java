package com.fenvero.runonce.core.jshandler.model.http.api;

/**
 * 网关应答：response 为 Base64 编码的 JSON（见 TrafficDecodeBean）
 */
public class TrafficResponseBean {
    private String response;

    public String getResponse() {
        return response;
    }
}
