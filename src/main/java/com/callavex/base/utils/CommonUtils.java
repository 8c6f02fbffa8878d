/*
 * Stores the application for static access and starts activity tracking; getApp returns null until
 * init has run.
 */
package com.callavex.base.utils;

import android.app.Application;

/**
 * 持有 Application；init 须在 Application.onCreate 中调用
 */
public final class CommonUtils {

    private static Application sApp;

    private CommonUtils() {
    }

    public static void init(Application app) {
        sApp = app;
        ActivityUtils.init(app);
    }

    public static Application getApp() {
        return sApp;
    }
}
