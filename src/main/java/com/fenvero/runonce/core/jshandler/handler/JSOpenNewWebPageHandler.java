/*
 * Replies at once, then, if data is non-empty, has Router open a common web view for it from the
 * application context.
 */
package com.fenvero.runonce.core.jshandler.handler;

import android.text.TextUtils;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.router.Router;

/**
 * 功能描述: 打开一个新的webview
 */
public class JSOpenNewWebPageHandler implements BridgeHandler {

    /**
     * 功能描述:打开新的webview
     */
    public static final String HANDLER_OPEN_NEW_WEB_PAGE = "openNewWebPage";

    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {
        // The reply is sent before the page is opened, so it confirms only that the call arrived,
        // including for empty data.
        function.onCallBack("JSOpenNewWebPageHandler called !");
        if (!TextUtils.isEmpty(data)) {
            Router.gotoCommonWebView(CoreModule.getInstance().getApplication(), data);
        }

    }
}
