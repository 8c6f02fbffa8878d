package u.aly;

import java.io.Serializable;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * One event to report: its name and when it happened.
 */
public class q implements Serializable {
    public final String a;
    public final long b;

    public q(String name) {
        a = name;
        b = System.currentTimeMillis();
    }
}
