package u.aly;

import android.util.Log;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * The SDK's log; a is the debug switch.
 */
public class br {
    public static boolean a = false;

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void b(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.w(tag, msg);
    }
}
