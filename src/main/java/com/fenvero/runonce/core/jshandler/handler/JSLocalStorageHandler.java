/*
 * Takes a key and a value from the page's JSON on an IO thread and publishes them as a Pair on the
 * RxBus LOCAL_STORAGE subject. This handler itself stores nothing; the pair goes to whatever
 * subscribes to that subject.
 */
package com.fenvero.runonce.core.jshandler.handler;

import android.util.Pair;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.event.CoreSubject;
import com.callavex.base.rxhttp.RxBus;
import com.callavex.base.utils.LogUtils;
import com.callavex.base.utils.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 保存参数到本地存储,供本机下次打开APP指定URL使用
 */
public class JSLocalStorageHandler implements BridgeHandler {

    /**
     * 功能描述:设置本地存储
     */
    public static final String HANDLER_NAME_LOCAL_STORAGE = "localStorage";
    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {
        ThreadPoolUtils.executeIoTask(new Runnable() {
            @Override
            public void run() {
                // Null data ends the task without a reply.
                if (data == null) return;

                LogUtils.d(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Both keys are required; a missing key or invalid JSON is only printed, and
                    // the page gets no reply, unlike the success case.
                    String key = jsonObject.getString("key");
                    String value = jsonObject.getString("value");
                    LogUtils.d(TAG, "key--->" + key + ",value--->" + value);
                    RxBus.publish(CoreSubject.LOCAL_STORAGE, new Pair<>(key, value));
                    function.onCallBack("localStorage called !");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
