/*
 * Builds a signed request for the gateway. genRequestParam copies identity fields from a
 * TrafficBean into a JSON object, together with fixed values, a fresh UUID token, a generated
 * business id and the current time. It serializes the object once and signs exactly that string
 * with RSATool.signWithSHA256, using the embedded PKCS#8 key. The params string and the Base64
 * signature are stored together in a TrafficRequestBean. The receiver verifies the signature over
 * those same bytes, so params must not be re-serialized or reformatted after signing.
 */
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
    // 应用的签名私钥（RSATool.main 生成，网关持有对应公钥）
    public static final String PRIVATE_KEY ="MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDGFDFHeK/LUfwZEoAcATCFu9skoDYRPVkiOy/9yDEFl6b7+GouIAOVIe7mbWRDhofcwja511Mi1pWAReMFsoO1qzKXt0H9GLUDwqso5MURLM+A4mRwgWWz2ZShxSdTPoxVpTjHnft78N1IOGeGxSQMBUD0eflpMGIpjq2Y2XlIPjavQ/O1kZJwFYalH0UwuTqOr+CqsAFGVDliMgZwGTXE0NJnSLblKqrcpK8ItVutwjNncx/yFTgqKgnD1XzpPi1HNlofgosZwrorUSBTFyxUwUo6Px2M5RHTo2UHKrifoNBzfRcexwWB9AunGPFtYxOW5/ey/IEO+78TDyjlw0K6ZdIJDUGSdoJTQlJpkCYELPSn1DUd3Q8oENtr7epaQmHjScpE4jq4OJFk0o0TRUbh+jRj/D3RuI1LSBzSHB6O6GnUdX5t+Egmt9sH/fjonIUKd11GB6oQR1Lkx6IPJnMXo4+ZU1ptFNRINDQQx11ZR6cRvaBj3/rQYkdrRZrdQi56lAM+6mxUFxmyNVlJQWalLKU+xKQusB/IoMqZkT6i1T6+Pypf6PznL/3D/WshVKa/t+FBNV0tTxmp28baUCnpRS1TBeY1s0l1QagljjERfnZS6abPlEcVNlLjyWhDdXc1Ky5Io9kwxIE0IpF8O1f69jXDv1Uwk76nPvqYAcccodVGJCvpZiJJeBCKcONDtfa6FTAlX+FaNMwWSfOIpk6+HrkQMNzP/4/kUWbmoIWHQzMFLs2sXlORkW3uHnVdEFL2OOGm8JnzxGRH9CX/EpNpGuwRRiP3TB1dfHnNRZpPalF7FkuVSL6Ty2e1EfXvIBR9pU1WugSbAFR7Dm9eHZyIVqjkA84ppseKhPK/pIQIoECeKweeUMSXDZ8CBurZGVJeWzIOR7r/Ld4dKno3UaiYzqdXdtQdgKtIqFNNNS0Ot9pVQpYkwIHiwQwiVrkMCF1+f4QeYHO8bbmJCB+BiMFQDsrpkzQuGmf6q6Bk8DS4r9Kgh66lwRLMpwNCBQIU5C/X0+wIFjtN2XreOtq7c42AMaYQxMMjy+carXdY8xs490JKm2+VomGftHmzAaHFy8O9pNg3Gr2r8xtX51r6qBCt9CdUslEse0J7s7aiqKesjtBvz0Lsc2hZS5RaXR95+wnVqNBGINjVf67Xa7q36ZqfV28NbFb4LLRtowBSEGIe+XHIi9VpchXLX6mphdGN7IW5/KJKTJXGuUDKiLTMsP11KFHgE5eyL6nlSpYDSfbnkjoYGei0EicDqngl+5h/wbA6j0Z1BVzFmwgknPZWHjxYTPUbluZi9KfMnXxRBGh70j37+54WTaCxH7ro6t2qBVwe4HMfnP7Ntx4CR+q1nid0wf50Ye4GU8GtYWqwJwsCb3enBvyCsvWf/bRQbUs/k13BM+CQZRvXiRheFPPW+1YHGTADwArvpbRCqYnMybUeOK/mju4cJiXgOyusSwyWTwFfyjDzk9aK1UJ06bKY/SLoa44oNlg4osZ30eS++fneNDXpHwqLhWQ5wGowPWK7+UCtE3ka17rYtFxmVhouQFQV/zdcV6TUPWvhGs1c";


    /**
     * Each call yields different params, because the token, business id and access time change on
     * every call, so a signature cannot be reused across requests.
     */
    public static TrafficRequestBean genRequestParam(TrafficBean trafficBean) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("businessPrincipalId","YOUR_BUSINESS_PRINCIPAL_ID");
        params.addProperty("idCardType","ID_CARD");
        params.addProperty("idCardNum",trafficBean.getIdcard());
        params.addProperty("userName",trafficBean.getName());
        // A new random UUID per call, so no two requests share a verifyToken.
        params.addProperty("verifyToken",UUID.randomUUID().toString());
        params.addProperty("verifyChannel","SIMPLE");
        params.addProperty("phoneNum",trafficBean.getPhone());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // businessId is the 17-character timestamp followed by an 8-digit random suffix, 25
        // characters in all; nextInt(100000000) tops out at 99999999, so padding never needs to
        // truncate, and a draw of 4321 becomes 00004321.
        params.addProperty("businessId",simpleDateFormat.format(new Date())+StringUtils.leftPad(new Random().nextInt(100000000)+"",8,'0'));
        // Stored as a JSON number of epoch milliseconds, not as a string.
        params.addProperty("accessTime",System.currentTimeMillis());
        params.addProperty("productId",trafficBean.getProductId());
        // This exact string is both stored and signed; any later change to params would leave the
        // signature over stale content.
        String data = params.toString();
        TrafficRequestBean requestBean = new TrafficRequestBean();
        requestBean.setParams(data);
        // UTF-8 here fixes the byte form that the gateway must reproduce to verify.
        requestBean.setSign(RSATool.signWithSHA256(data,PRIVATE_KEY,"utf-8"));
        return requestBean;
    }

    public static void main(String[] args) throws Exception {
    }
}
