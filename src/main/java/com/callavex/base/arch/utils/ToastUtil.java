/*
 * Shows toasts through one shared Toast that is created or updated on the UI thread, so each new
 * message reuses the same toast instead of creating another.
 */
package com.callavex.base.arch.utils;

import android.content.Context;
import android.widget.Toast;

import com.callavex.base.utils.ThreadPoolUtils;

/**
 * Toast工具类
 *
 */
public class ToastUtil {

    private static Toast sToast;

    private ToastUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void cancel() {

        if (sToast != null) {
            sToast.cancel();
        }
    }

    public static void showShort(final Context context, final CharSequence message) {

        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShort(final Context context, final int message) {
        // The string id is resolved on the calling thread, before the work is posted.
        showToast(context, context.getString(message), Toast.LENGTH_SHORT);
    }

    public static void showLong(final Context context, final CharSequence message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    public static void showLong(final Context context, final int message) {
        showToast(context, context.getString(message), Toast.LENGTH_LONG);
    }

    public static void show(final Context context, final CharSequence message, final int duration) {
        showToast(context, message, duration);
    }

    public static void show(final Context context, final int message, final int duration) {
        showToast(context, context.getString(message), duration);

    }

    private static void showToast(final Context context, final CharSequence msg,
            final int duration) {
        // Creation and updates are posted to the UI thread, so callers may show a toast from any
        // thread.
        ThreadPoolUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (sToast == null) {
                    // The first toast is built with the application context, which the static
                    // field then keeps for the life of the process; later calls only change its
                    // text and duration.
                    sToast = Toast.makeText(context.getApplicationContext(), msg, duration);
                } else {
                    sToast.setDuration(duration);
                    sToast.setText(msg);
                }

                sToast.show();
            }

        });

    }
}
