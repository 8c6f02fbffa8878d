package u.aly;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * When the app was first launched and when it last reported, in the app's preferences.
 */
public class aa {
    private final SharedPreferences a;

    public aa(Context context) {
        a = context.getSharedPreferences("analytics_state", Context.MODE_PRIVATE);
        if (!a.contains("first")) {
            a.edit().putLong("first", System.currentTimeMillis()).apply();
        }
    }

    /** Time of the last report, 0 if none yet. */
    public long o() {
        return a.getLong("last", 0);
    }

    /** True until the first report (with the activation) has gone out. */
    public boolean f() {
        return o() == 0;
    }

    public long n() {
        return a.getLong("first", 0);
    }

    void a(long time) {
        a.edit().putLong("last", time).apply();
    }
}
