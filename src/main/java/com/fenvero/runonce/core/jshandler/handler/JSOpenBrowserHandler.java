/*
 * Opens the URI sent by the page in whatever external app handles ACTION_VIEW for it, starting
 * from the application context. It replies with a fixed acknowledgement even when data is empty or
 * no app opens the URI.
 */
package com.fenvero.runonce.core.jshandler.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.CoreModule;

/**
 * 功能描述: JS调用原生打开链接的类（供JSBridge使用）
 * 使用说明: 供JSBridge注册调用
 */

public class JSOpenBrowserHandler implements BridgeHandler {

    public static final String HANDLER_NAME_OPEN_BROWSER = "openBrowser";

    private static final String TAG = "JSOepnBrowserHandler";

    @Override
    public void handle(String data, CallBackFunction function) {
        if (!TextUtils.isEmpty(data)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(data);
            intent.setData(uri);
            // NEW_TASK is required because the start comes from the application context rather
            // than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = CoreModule.getInstance().getApplication();
            // A null application context skips the launch but still replies.
            if (context != null) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有应用能打开这个链接
                    e.printStackTrace();
                }
            }
        }
        function.onCallBack("openBrowser onCall");
    }
}
