package u.aly;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.h;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * The uploader. There is no analytics server here: the envelopes go nowhere (are dropped), and
 * the report is recorded as done, with the cached report and the stored envelopes cleared.
 */
public class y {
    private final Context a;
    private final aa b;
    private com.umeng.analytics.onlineconfig.c c;
    private bn d;
    private boolean e;
    private boolean f;

    public y(Context context, aa state) {
        a = context;
        b = state;
    }

    /** Receives the policy the server answers with (none here). */
    public void a(com.umeng.analytics.onlineconfig.c listener) {
        c = listener;
    }

    /** Marks the upload as a debug one. */
    public void b(boolean debug) {
        e = debug;
    }

    public void a(bn message) {
        d = message;
    }

    public void a(boolean encrypt) {
        f = encrypt;
    }

    /** Sends the report given, else the stored envelopes. */
    public void a() {
        h store = h.a(a);
        try {
            if (d != null) {
                String appkey = AnalyticsConfig.getAppkey(a);
                byte[] body = new cq().a(d);
                send(f ? u.aly.c.b(a, appkey, body).c() : u.aly.c.a(a, appkey, body).c());
                store.g();
            }
            for (byte[] envelope : store.i()) {
                send(envelope);
            }
            b.a(System.currentTimeMillis());
        } catch (Exception e) {
            br.b("MobclickAgent", "upload", e);
        }
    }

    private void send(byte[] envelope) {
        br.a("MobclickAgent", (e ? "debug " : "") + "report of " + envelope.length + " bytes sent nowhere");
    }
}
