package u.aly;

import android.content.Context;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * The debug level (0..3): above 0 reports go out at once and are marked as debug reports.
 */
public class ak {
    private int a;

    public void a(int level) {
        a = level;
    }

    public boolean c() {
        return a > 0;
    }

    public bn a(Context context, bn message) {
        message.d = c();
        return message;
    }
}
