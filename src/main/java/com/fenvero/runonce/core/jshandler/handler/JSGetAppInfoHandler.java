/*
 * Answers getAppInfo synchronously with a small JSON string built from a fixed app name and the
 * build's version name and code.
 */
package com.fenvero.runonce.core.jshandler.handler;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.BuildConfig;
import com.callavex.base.utils.LogUtils;

import java.util.Locale;

/**
 * 功能描述: 获取应用程序信息
 */
public class JSGetAppInfoHandler implements BridgeHandler {

    /**
     * 功能描述:获取APP信息
     */
    public static final String HANDLER_NAME_GET_APP_INFO = "getAppInfo";
    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {
        LogUtils.d(TAG, "JSGetAppInfoHandler");
        function.onCallBack(getAppInfo());
    }

    /**
     * @description 获取应用程序信息
     */
    private String getAppInfo() {

        // The version name is quoted as a string and the version code is left as a number; for
        // example, name 1.2.0 and code 12 give "appVersionName":"1.2.0","appVersionCode":12.
        return String.format(Locale.SIMPLIFIED_CHINESE, "{\"appName\":\"示例应用\",\"appVersionName\":\"%s\",\"appVersionCode\":%d}", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
    }
}
