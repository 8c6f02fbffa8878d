package u.aly;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Envelope serial numbers: a() takes the next, b() gives it, d() saves it once the envelope is stored.
 */
public class d {
    private final SharedPreferences a;
    private long b;

    private d(Context context) {
        a = context.getSharedPreferences("analytics_envelope", Context.MODE_PRIVATE);
    }

    public static d a(Context context) {
        return new d(context);
    }

    public void a() {
        b = a.getLong("serial", 0) + 1;
    }

    public long b() {
        return b;
    }

    public void d() {
        a.edit().putLong("serial", b).apply();
    }
}
