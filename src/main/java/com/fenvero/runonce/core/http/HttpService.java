/*
 * Creates API services through RxHttp, always pointed at the formal base address from
 * HttpConstant.
 */
package com.fenvero.runonce.core.http;

import com.callavex.base.rxhttp.RxHttp;
import com.callavex.base.utils.CommonUtils;
import com.callavex.base.utils.LogUtils;

public class HttpService {

    private static final String TAG = "dbg";

    public static <T> T getApi(Class<T> cls) {
        LogUtils.d(TAG, "getApi: " + getBaseUrl());
        // The base URL is written into RxHttp's static config on every call, so each service
        // created afterwards uses it, whatever was set there before.
        RxHttp.config().baseUrl(getBaseUrl());
        return RxHttp.createService(cls, CommonUtils.getApp());
    }

    public static String getBaseUrl() {
        return HttpConstant.BASE_URL_FORMAL;
    }
}
