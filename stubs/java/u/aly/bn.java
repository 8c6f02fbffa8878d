package u.aly;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * One report: its events, send information, envelope serial number and debug mark.
 */
public class bn implements Serializable {
    List<q> a = new ArrayList<q>();
    aq b;
    long c;
    boolean d;

    /** Whether the report holds sessions. */
    public boolean B() {
        return z().iterator().hasNext();
    }

    public Iterable<bl> z() {
        List<bl> sessions = new ArrayList<bl>();
        for (q event : a) {
            if (event instanceof bl) {
                sessions.add((bl) event);
            }
        }
        return sessions;
    }

    public void a(aq info) {
        b = info;
    }

    public void a(long serial) {
        c = serial;
    }

    @Override
    public String toString() {
        return "report #" + c + ": " + a.size() + " events" + (d ? " (debug)" : "");
    }
}
