/*
 * Reports device identifiers to the page. handle needs a live top activity and asks for phone
 * state, Wi-Fi state and internet permissions through RxPermissions. On grant it calls
 * getPhoneState, which puts IMEI, IMSI, MAC and IP into a JSON object for the callback. A missing
 * activity, denied permissions and a caught exception all reply with the same failure text, and a
 * denial also shows a dialog pointing the user to the app settings.
 */
package com.fenvero.runonce.core.jshandler.handler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.CoreModule;
import com.callavex.base.utils.ActivityUtils;
import com.callavex.base.utils.DeviceUtils;
import com.callavex.base.utils.LogUtils;
import com.callavex.base.utils.NetworkUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 从移动终端获取终端信息
 */
public class JSGetPhoneInfoHandler implements BridgeHandler {

    /**
     * 功能描述:通知移动终端获取终端信息
     */
    public static final String HANDLER_NAME_GET_PHONE_INFO = "getPhoneInfo";
    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {

        LogUtils.d(TAG, "JSGetPhoneInfoHandler");
        // A missing or finishing activity cannot host the permission request or the dialog, so the
        // page is answered with failure right away.
        if (ActivityUtils.getTopActivity() == null || ActivityUtils.getTopActivity().isFinishing()) {
            function.onCallBack("Try to get phone info failed.");
            return;
        }

        CompositeDisposable disposable = new CompositeDisposable();
        // RxPermissions emits one boolean that is true only when all three permissions are
        // granted.
        disposable.add(new RxPermissions(ActivityUtils.getTopActivity())
                .request(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.INTERNET
                ).subscribe(granted -> {
                    if (granted) {
                        getPhoneState(function);
                    } else {
                        new AlertDialog.Builder(ActivityUtils.getTopActivity())
                                .setTitle("提示")
                                .setMessage("无法获取权限，请前往手机设置->应用程序，授权此应用后继续办理！")
                                .setPositiveButton("确定", null).show();
                        function.onCallBack("Try to get phone info failed.");
                    }
                    // The CompositeDisposable is created per call and disposed once the result is
                    // handled, so each subscription ends after one answer.
                    disposable.dispose();
                }));
    }

    /**
     * Lint warnings are suppressed because the permission is requested by the caller and the API
     * level is tested before getImei.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    private void getPhoneState(CallBackFunction function) {
        TelephonyManager tm = (TelephonyManager) CoreModule.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject jsonObject = new JSONObject();
        try {
            // getImei 自 API 26 起才有，更早的系统用 getDeviceId
            jsonObject.put("IMEI", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId());
            jsonObject.put("IMSI", tm.getSubscriberId());
            jsonObject.put("MAC", DeviceUtils.getMacAddress());
            jsonObject.put("IP", NetworkUtils.getIPAddress(true));
            LogUtils.d(TAG, jsonObject.toString());
            function.onCallBack(jsonObject.toString());
        } catch (JSONException | SecurityException e) {
            // Android 10 起普通应用读取 IMEI/IMSI 会抛出 SecurityException
            function.onCallBack("Try to get phone info failed.");
            e.printStackTrace();
        }

    }

}
