package u.aly;

import java.io.Serializable;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Send information attached to a report.
 */
public class aq implements Serializable {
    public bd a;

    public void a(bd latency) {
        a = latency;
    }
}
