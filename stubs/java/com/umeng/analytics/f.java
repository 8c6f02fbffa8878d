package com.umeng.analytics;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Runs a task on the main thread after a delay (ms).
 */
public class f {
    public static void a(final g task, int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                task.a();
            }
        }, delay);
    }
}
