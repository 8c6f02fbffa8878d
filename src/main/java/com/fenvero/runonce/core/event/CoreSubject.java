/*
 * Integer keys for the RxBus channels inside the core module, grouped by hundreds.
 * BusinessViewModel casts each event's payload to one fixed type per code, so a publisher must
 * post exactly that type.
 */
package com.fenvero.runonce.core.event;

//用于CoreModule内部事件订阅分发
public class CoreSubject {
    /**
     * Codes for RxBus events inside the core module.
     */
    public static final int JS_STEP = 100;
    public static final int LOCAL_STORAGE = 101;
    public static final int BUSINESS_GENERATE_LIVENESS_PORTRAIT = 201;
    public static final int BUSINESS_QRCODE_RESULT = 202;
    public static final int BUSINESS_GOTO_TRAFFIC = 203;
    public static final int BUSINESS_FACE_COMPARE_FAIL = 204;
    public static final int WX_PAY_RESULT = 301;
}
