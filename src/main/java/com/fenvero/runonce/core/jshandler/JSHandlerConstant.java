/*
 * Names of the page-side bridge handlers the fragment calls; each must match the name the page
 * registers.
 */
package com.fenvero.runonce.core.jshandler;

public class JSHandlerConstant {
    public static final String STEP_JS = "stepJs";
    public static final String LIVE_PORTRAIT_BASE64 = "livePortraitBase64";
    public static final String QR_CODE_RESULT = "qrCodeResult";
    public static final String FACE_COMPARE_FAIL = "faceCompareFail";
    public static final String WX_APY_RESULT = "WXPayResult";
}
