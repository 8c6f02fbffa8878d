/*
 * Replies with a fixed acknowledgement, then asks Router to open the page registered for the QR
 * code scan action from the application context; the data is not used.
 */
package com.fenvero.runonce.core.jshandler.handler;

import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.router.Router;

/**
 * 功能描述: 打开二维码扫描界面
 */
public class JSQrCodeScanHandler implements BridgeHandler {

    /**
     * 功能描述:打开二维码扫描界面
     */
    public static final String HANDLER_NAME_QRCODE_SCAN = "qrCodeScan";
    private static final String TAG = "lyy";

    @Override
    public void handle(String data, CallBackFunction function) {
        // The reply precedes the launch, so it carries no scan result.
        function.onCallBack("QRCodeScanActivity called !");
        Router.openPage(CoreModule.getInstance().getApplication(), "com.fenvero.runonce.action.qr_code_scan");
    }
}
