/*
 * Replies with a fixed acknowledgement, then asks Router to open the page registered for the
 * settings action from the application context; the data is not used.
 */
package com.fenvero.runonce.core.jshandler.handler;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.router.Router;

/**
 * 功能描述: 打开移动终端-设置->应用程序界面
 */
public class JSSettingsHandler implements BridgeHandler {

    /**
     * 功能描述:打开APP设置界面
     */
    public static final String HANDLER_NAME_SETTINGS = "mobileSettings";
    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {
        // The reply is sent before the page opens, so it only confirms the call arrived.
        function.onCallBack("SettingsActivity called !");
        Router.openPage(CoreModule.getInstance().getApplication(), "com.fenvero.runonce.action.settings");
    }
}
