/*
 * Opens the traffic product screen. It parses productId, name, idcard and phone from the page's
 * JSON into a TrafficBean, stores productName on CoreModule, and publishes the bean on the RxBus
 * BUSINESS_GOTO_TRAFFIC subject.
 */
package com.fenvero.runonce.core.jshandler.handler;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.event.CoreSubject;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.traffic.TrafficBean;
import com.callavex.base.rxhttp.RxBus;
import com.callavex.base.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 打开车险产品Fragment界面
 */
public class JSGotoTrafficHandler implements BridgeHandler {

    /**
     * 功能描述:打开车险产品Fragment界面
     */
    public static final String HANDLER_NAME_GOTO_TRAFFIC = "gotoTraffic";
    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {
        LogUtils.d(TAG, data);

        try {
            LogUtils.d(TAG, data);
            JSONObject jsonObject = new JSONObject(data);
            // getString throws when a key is missing, so all five keys must be present; a missing
            // one jumps to the failure reply before anything is stored or published.
            String productId = jsonObject.getString("productId");
            String name = jsonObject.getString("name");
            String idcard = jsonObject.getString("idcard");
            String phone = jsonObject.getString("phone");
            TrafficBean trafficBean = new TrafficBean(productId, name, idcard, phone);
            CoreModule.getInstance().setTrafficProductName(jsonObject.getString("productName"));
            RxBus.publish(CoreSubject.BUSINESS_GOTO_TRAFFIC, trafficBean);
            // The reply only confirms publishing; opening the screen is left to the RxBus
            // subscriber.
            function.onCallBack("JSGotoTrafficHandler called !");
        } catch (JSONException e) {
            e.printStackTrace();
            function.onCallBack("JSGotoTrafficHandler failed !");
        }
    }
}
