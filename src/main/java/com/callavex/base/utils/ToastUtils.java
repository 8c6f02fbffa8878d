/*
 * Shows short toasts with the application context through ThreadPoolUtils.runOnUiThread, so
 * CommonUtils.init must have run. The resource overload looks up its text on the calling thread
 * first.
 */
package com.callavex.base.utils;

import android.widget.Toast;

/**
 * 全局 Toast：用 Application 显示，任意线程可调用
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showShort(int resId) {
        showShort(CommonUtils.getApp().getString(resId));
    }

    public static void showShort(final CharSequence text) {
        ThreadPoolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommonUtils.getApp(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
