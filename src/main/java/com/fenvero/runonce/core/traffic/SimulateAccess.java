package com.fenvero.runonce.core.traffic;

import com.fenvero.runonce.core.jshandler.model.http.api.TrafficRequestBean;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 生成模拟访问的请求参数
 */
public class SimulateAccess {
    public static final String URL = "https://share.122.gov.cn:9443/gateway.do";
    public static final String PRIVATE_KEY ="";


    public static TrafficRequestBean genRequestParam(TrafficBean trafficBean) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("businessPrincipalId","YOUR_BUSINESS_PRINCIPAL_ID");
        params.addProperty("idCardType","ID_CARD");
        params.addProperty("idCardNum",trafficBean.getIdcard());
        params.addProperty("userName",trafficBean.getName());
        // A new token on every call.
        params.addProperty("verifyToken",UUID.randomUUID().toString());
        params.addProperty("verifyChannel","SIMPLE");
        params.addProperty("phoneNum",trafficBean.getPhone());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // 17 digits of local time to the millisecond, then a random number below 100000000
        // left-padded to 8 digits (42 becomes 00000042), for 25 characters in all.
        params.addProperty("businessId",simpleDateFormat.format(new Date())+StringUtils.leftPad(new Random().nextInt(100000000)+"",8,'0'));
        params.addProperty("accessTime",System.currentTimeMillis());
        params.addProperty("productId",trafficBean.getProductId());
        // The signature covers this exact JSON text as UTF-8 bytes. params must be sent unchanged,
        // since any re-serialization that reorders or reformats fields breaks verification.
        String data = params.toString();
        TrafficRequestBean requestBean = new TrafficRequestBean();
        requestBean.setParams(data);
        requestBean.setSign(RSATool.signWithSHA256(data,PRIVATE_KEY,"utf-8"));
        return requestBean;
    }

    public static void main(String[] args) throws Exception {
    }
}
