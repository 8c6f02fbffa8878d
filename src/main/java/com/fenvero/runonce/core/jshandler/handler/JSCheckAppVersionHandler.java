/*
 * Bridge handler that, when the page calls checkAppVersion, logs the call and asks UpdateHelper to
 * check for an update.
 */
package com.fenvero.runonce.core.jshandler.handler;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.selfupdate.UpdateHelper;
import com.callavex.base.utils.LogUtils;

/**
 * 功能描述: 检查应用版本更新
 */
public class JSCheckAppVersionHandler implements BridgeHandler {

    /**
     * 功能描述:检查APP版本
     */
    public static final String HANDLER_NAME_CHECK_APP_VERSION = "checkAppVersion";
    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {
        LogUtils.d(TAG, "JSCheckAppVersionHandler");
        // The request data is ignored and the callback is never invoked, so the page gets no reply
        // to this call.
        UpdateHelper.checkUpdate(null, false);
    }
}
