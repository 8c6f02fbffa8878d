/*
 * Starts the face detection screen for the person described in the page's JSON. It copies idcard,
 * name, the ID card validity dates and the isLogin flag into the activity's extras, then replies
 * success.
 */
package com.fenvero.runonce.core.jshandler.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.system.ui.activity.HKFaceDetectActivity;
import com.callavex.base.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 人脸识别
 */
public class JSFaceIdentifyHandler implements BridgeHandler {

    public static final String HANDLER_NAME_FACE_IDENTITY = "faceIdentify";

    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {
        try {
            // If data is not valid JSON, the exception is only printed and the callback is never
            // called.
            JSONObject jsonObject = new JSONObject(data);
            LogUtils.d(TAG, "JSFaceIdentifyHandler handle: idcard->" + jsonObject.optString("idcard") + ",name->" + jsonObject.optString("name"));
            // The application context is used here, which is why the intent needs
            // FLAG_ACTIVITY_NEW_TASK below.
            Context context = CoreModule.getInstance().getApplication();
            Intent intent = new Intent(context, HKFaceDetectActivity.class);
            Bundle bundle = new Bundle();
            // optString yields an empty string for absent keys and optBoolean yields false, so
            // missing fields do not throw.
            bundle.putString("idcard", jsonObject.optString("idcard"));
            bundle.putString("name", jsonObject.optString("name"));
            //传递身份证有效期和是否登录等参数
            bundle.putString("idCardStartDate", jsonObject.optString("idCardStartDate"));
            bundle.putString("idCardEndDate", jsonObject.optString("idCardEndDate"));
            bundle.putBoolean("isLogin", jsonObject.optBoolean("isLogin"));
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            function.onCallBack("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
