package u.aly;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * The events not yet put into a report.
 */
public class s {
    private final List<q> a = new ArrayList<q>();

    public s(Context context) {
    }

    public synchronized void a(q event) {
        if (event != null) {
            a.add(event);
        }
    }

    public synchronized int b() {
        return a.size();
    }

    /** Moves the pending events into the report. */
    public synchronized void a(bn message) {
        message.a.addAll(a);
        a.clear();
    }
}
