/*
 * Bridge handler that turns a page's server-side payment parameters into a WeChat Pay request and
 * sends it through the WeChat SDK. The page's JSON fills a PayReq: appid and package fall back to
 * defaults, and the other five keys are required. Once the request is sent or refused, or the JSON
 * turns out to be bad, the page gets a BaseResultEntity as JSON, with tag 1 when the SDK accepted
 * the request and tag 0 with a reason otherwise.
 */
package com.fenvero.runonce.core.jshandler.handler;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.wxapi.WXPayConstants;
import com.google.gson.Gson;
import com.callavex.base.rxhttp.BaseResultEntity;
import com.callavex.base.utils.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 微信支付
 * 页面传入服务端下单后的支付参数：
 * {"appid","partnerid","prepayid","package","noncestr","timestamp","sign"}
 * 应答 {"tag":1,"result":...} 表示已调起微信，{"tag":0,"reason":...} 表示未调起；
 * 支付结果由 WXPayEntryActivity 经 WXPayResult 回传页面
 */
public class JSWXPayHandler implements BridgeHandler {

    public static final String HANDLER_NAME_WX_PAY = "weixinPay";
    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {
        LogUtils.d(TAG, "JSWXPayHandler");
        BaseResultEntity resultEntity = new BaseResultEntity();
        try {
            JSONObject jsonObject = new JSONObject(data);
            PayReq req = new PayReq();
            // A missing appid falls back to the app's own id; the API object below is always
            // created with that id.
            req.appId = jsonObject.optString("appid", WXPayConstants.APP_ID);
            // getString throws JSONException when a key is absent or null, so if any of these five
            // keys is missing, no request is sent and the page gets the tag 0 parameter-error
            // answer.
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.packageValue = jsonObject.optString("package", "Sign=WXPay");
            req.nonceStr = jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp");
            req.sign = jsonObject.getString("sign");
            IWXAPI api = WXAPIFactory.createWXAPI(CoreModule.getInstance().getApplication(), WXPayConstants.APP_ID);
            // 未安装微信或参数不全时 sendReq 返回 false
            if (api.sendReq(req)) {
                resultEntity.setTag(1);
                resultEntity.setResult("微信支付已调起");
            } else {
                resultEntity.setTag(0);
                resultEntity.setReason("无法调起微信支付，请确认已安装微信");
            }
        } catch (JSONException e) {
            resultEntity.setTag(0);
            resultEntity.setReason("支付参数错误");
        }
        // One reply follows success, refusal or a parse failure alike; it only says whether WeChat
        // was opened, not whether payment succeeded.
        function.onCallBack(new Gson().toJson(resultEntity));
    }
}
