package u.aly;

import java.io.Serializable;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Latency of a held-back report: the latent interval (s) and the time since the last report (ms).
 */
public class bd implements Serializable {
    public final int a;
    public final int b;

    public bd(int interval, int sinceLast) {
        a = interval;
        b = sinceLast;
    }
}
