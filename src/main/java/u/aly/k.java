/*
 * Queues analytics events and decides when to report them. Events go into the pending store a.
 * After each one, the inner policy selector and the network check decide whether e() uploads now.
 * If not, and more than maxPendingCount items are pending, b() serializes them into envelopeStore
 * instead. a(int...) builds each message: it loads and parses any stored envelope, applies the
 * pending store and debugLevel, and attaches durations when exactly two are given. Interface
 * callbacks change the encryption mode g and the policy settings inside the inner a, which
 * rebuilds its policy lazily on the next c(). The constructor must assign envelopeStore before
 * creating the inner a.
 */
package u.aly;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.ReportPolicy;

/**
 * 统计消息发送控制器
 **/
public final class k
    implements com.umeng.analytics.onlineconfig.c, p, w
{
    /**
     * d() compares strictly, so with 10 the eleventh pending item is the first to trigger b().
     */
    private int maxPendingCount = 10;

    /**
     * Encryption mode for f(): -1, 0 or 1 as read from envelopeStore.d(-1), though c(int) can set
     * any value.
     */
    private int g;

    /**
     * Pending events; a.b() is the count that d() and b() compare.
     */
    private s a = null;

    private com.umeng.analytics.h envelopeStore = null;

    /**
     * Its o() is subtracted from the current time to get idle time and the elapsed duration, and
     * its f() forces sending.
     */
    private aa reportState = null;

    /**
     * Accepts levels 0 to 3 from a(int); when its c() holds, uploads run with uploader.b(true).
     */
    private ak debugLevel = null;

    private a e = null;

    private Context context = null;

    public k(Context context)
    {
        debugLevel = new ak();

        this.context = context;

        a = new s(context);

        reportState = new aa(context);

        envelopeStore = com.umeng.analytics.h.a(context);

        // The same envelopeStore.d() value also becomes the inner a's threshold f.
        debugLevel.a(envelopeStore.d());

        // The inner a constructor reads k.this.envelopeStore, so this must stay after envelopeStore
        // is assigned.
        e = new a();

        g = envelopeStore.d(-1);
    }

    @Override
    public void a()
    {
        if (bq.l(this.context))
        {
            e();
        }
        else if (br.a)
        {
            br.c("MobclickAgent", "network is unavailable");
        }
    }

    @Override
    public void a(q event)
    {
        // A null event is not stored, but a(false) still runs, because instanceof is false for
        // null.
        if (event != null)
        {
            a.a(event);
        }
        // A bl event passes forceSend true to the policy, so it can trigger an upload that other
        // events would not.
        a(event instanceof bl);
    }

    @Override
    public void b(q event)
    {
        // Stores the event without any send or overflow check.
        a.a(event);
    }

    @Override
    public void b()
    {
        // Skipped when a.b() is 0. Only an OutOfMemoryError also calls envelopeStore.g(), while
        // other failures are just printed.
        if (a.b() > 0)
            try
            {
                // An empty durations array attaches no session duration, because only length 2
                // does.
                bn newMessage = a(new int[0]);

                byte[] content = b(newMessage);

                if (content != null)
                {
                    envelopeStore.a(content);
                }
            }
            catch (Throwable e)
            {
                if ((e instanceof OutOfMemoryError)) {
                    envelopeStore.g();
                }
                e.printStackTrace();
            }
    }

    @Override
    public void c()
    {
        // A null message, for example when there is no appkey, makes a(bn) return without doing
        // anything.
        bn message = a(new int[0]);
        a(message);
    }

    /**
     * If sending is allowed, upload now. Otherwise, above maxPendingCount pending items, b() hands
     * their serialized message to envelopeStore.a.
     */
    private void a(boolean flag)
    {
        if (b(flag))
        {
            e();
        }
        else if (d())
        {
            b();
        }
    }

    /**
     * Sends a message carrying the interval and the time since reportState.o(), then schedules a()
     * after the interval. For example, with interval 60000 and o() 5000 ms ago, the durations are
     * {60000, 5000}, which a(int...) turns into bd(60, 5000).
     */
    private void d(int interval)
    {
        bn message = a(new int[] {
            interval, (int)(System.currentTimeMillis() - reportState.o())
        });
        a(message);
        // When the delay ends, a() uploads only if bq.l allows it at that moment.
        com.umeng.analytics.f.a(new com.umeng.analytics.g()
        {
            @Override
            public void a()
            {
                k.this.a();
            }
        }, interval);
    }

    /**
     * Stamps the message with session data, serializes it, wraps it with the appkey, and writes
     * the result to the store.
     */
    private void a(bn message)
    {
        if (message == null)
            return;

        d session = d.a(context);

        // session.a() runs before session.b() is read. If serialization returns null, the method
        // returns early and session.d() is not reached.
        session.a();

        message.a(session.b());

        byte[] content = b(message);

        if (content == null)
            return;

        c payloadEncoder = null;

        // When f() is true, c.b builds the payload; otherwise c.a does.
        if (f()){
        	payloadEncoder = c.b(context, AnalyticsConfig.getAppkey(context), content);
        }else{
        	payloadEncoder = c.a(context, AnalyticsConfig.getAppkey(context), content);
        }

        byte[] sendContent = payloadEncoder.c();

        com.umeng.analytics.h store = com.umeng.analytics.h.a(context);
        
        // store.g() is called before store.b writes the new encoded bytes.
        store.g();

        store.b(sendContent);

        session.d();
    }

    /**
     * Returns null when the appkey is empty, when envelopeStore holds no parseable message and
     * a.b() is 0, or on any exception, which also calls envelopeStore.g().
     */
    protected bn a(int... durations) {
        try {
            if (TextUtils.isEmpty(AnalyticsConfig.getAppkey(this.context))) {
                br.b("MobclickAgent", "Appkey is missing ,Please check AndroidManifest.xml");
                return null;
            }
            // A stored envelope that fails to parse yields null here, the same as having none.
            byte[] amessage = com.umeng.analytics.h.a(this.context).f();
            bn message = amessage == null ? null : a(amessage);

            if ((message == null) && (this.a.b() == 0)) {
                return null;
            }
            if (message == null) {
                message = new bn();
            }
            // this.a.a(message) is applied to both a loaded message and a new one.
            this.a.a(message);

            // Debug-only check: warns unless at least one bl in z() has p() greater than 0.
            if ((br.a) && (message.B())) {
                boolean bFound = false;

                for (bl pe : message.z()) {
                    if (pe.p() > 0) {
                        bFound = true;
                    }
                }
                if (!bFound) {
                    br.e("MobclickAgent", "missing Activities or PageViews");
                }
            }

            // The message returned by debugLevel.a replaces the one built so far.
            message = this.debugLevel.a(this.context, message);

            // durations[0] is divided by 1000 with integer division, so 60000 becomes 60 and 1500
            // becomes 1.
            if ((durations != null) && (durations.length == 2)) {
                aq sinfo = new aq();
                sinfo.a(new bd(durations[0] / 1000, durations[1]));
                message.a(sinfo);
            }

            return message;
        } catch (Exception e) {
            br.b("MobclickAgent", "Fail to construct message ...", e);
            com.umeng.analytics.h.a(this.context).g();
        }return null;
    }

    /**
     * Fills a new bn from content with ck. A parse error is printed and gives null.
     */
    private bn a(byte[] content) {
        if (content == null) {
            return null;
        }
        try {
            bn message = new bn();
            ck deserializer = new ck();
            deserializer.a(message, content);
            return message;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes with cq. A null message or a serialization error gives null, which callers treat
     * as nothing to store or send.
     */
    private byte[] b(bn message)
    {
        if (message == null) {
            return null;
        }
        try
        {
            cq serializer=new cq();

            byte[] content = serializer.a(message);

            if (br.a) {
                br.c("MobclickAgent", message.toString());
            }

            return content;
        } catch (Exception e) {
            br.b("MobclickAgent", "Fail to serialize log ...", e);
        }
        return null;
    }

    private boolean b(boolean forceSend)
    {
        // Checks run in order: nothing is sent when bq.l is false, even if forced, and
        // reportState.f() then sends regardless of policy.
        if (!bq.l(this.context))
        {
            if (br.a)
            {
                br.c("MobclickAgent", "network is unavailable");
            }

            return false;
        }

        if (this.reportState.f())
        {
            return true;
        }

        // In debug mode, bq.w returning true also sends regardless of policy.
        if ((br.a) && (bq.w(this.context))){
            return true;
        }

        // e.c() refreshes the policy through the inner a() before returning it, and
        // policy.a(forceSend) has the final say.
        ReportPolicy.g policy = this.e.c();

        if (policy.a(forceSend)){
            return true;
        }

        return false;
    }

    private boolean d()
    {
        return a.b() > maxPendingCount;
    }

    private void e()
    {
        try
        {
            bn message;

            // When reportState.f() holds, an am built from reportState.n() is added to the pending
            // store before the upload.
            if (reportState.f())
            {
                am ss = new am(reportState.n());
                a.a(ss);
            }

            // With envelopeStore.h() true, the uploader runs without a message or an encryption
            // flag being set here.
            if (envelopeStore.h())
            {
                y uploader = new y(context, reportState);
                uploader.a(this);

                if (debugLevel.c())
                {
                    uploader.b(true);
                }

                uploader.a();
            }
            else
            {
                message = a(new int[0]);

                // No uploader is created when there is nothing to report.
                if (message == null)
                {
                    br.a("MobclickAgent", "No data to report");
                    return;
                }

                y uploader = new y(context, reportState);
                uploader.a(this);

                if (debugLevel.c())
                {
                    uploader.b(true);
                }

                uploader.a(message);
                // Passes the encryption choice from f() so the uploader encodes the same way a(bn)
                // would.
                uploader.a(f());
                uploader.a();
            }
        }
        catch (Throwable e)
        {
            // Any failure, including an Error, is printed and swallowed.
            e.printStackTrace();
        }
    }

    // -1 follows the global setting, 0 disables and 1 enables encryption
    private boolean f()
    {
        boolean encrypt = false;

        switch (g)
        {
            case 0:
                encrypt = false;
                break;
            case 1:
                encrypt = true;
                break;
            case -1:
            	encrypt = AnalyticsConfig.sEncrypt;
            	break;
            // Any other mode, such as 2 set through c(2), gives false.
            default:
                encrypt = false;
                break;
        }

        return encrypt;
    }

    /**
     * Reached from the inner a when it picks the latent-window policy.
     */
    private void e(int interval)
    {
        d(interval);
    }

    @Override
    public void a(int type, long param)
    {
        // param is narrowed from long to int before it is stored as the policy parameter, so
        // values outside the int range wrap.
        e.a(type, (int)param);
    }

    @Override
    public void a(int value)
    {
        // Values outside 0 to 3, such as 4, are ignored. An accepted value sets both debugLevel
        // and the inner threshold f.
        if ((value >= 0) && (value <= 3))
        {
            debugLevel.a(value);
            e.b(value);
        }
    }

    @Override
    public void b(int interval)
    {
        // Values of 0 or less are ignored, and positive values are capped by the inner c(int).
        if (interval > 0) {
            e.a(interval);
        }
    }

    @Override
    public void c(int mode)
    {
        // Stored unchecked; f() maps anything other than -1, 0 and 1 to false.
        g = mode;
    }

    /**
     * Picks the ReportPolicy used by b(boolean). Its fields e and g shadow those of k, and the
     * outer fields are reached through k.this.
     */
    public class a
    {
        /**
         * Upper bound applied by c(int): c(2000000) returns 1800000, while c(5000) returns 5000.
         */
        private final int maxLatentWindow = 1800000;
        private final int d = 60000;
        /**
         * 60 × 960 × 1000 = 57,600,000 ms. b() allows the latent policy only when idle time
         * exceeds this.
         */
        private final long maxIdleTime = 60L * 960L * 1000L;
        /**
         * Cached policy, kept until a() finds it has the wrong class or its a() returns false.
         */
        private ReportPolicy.g e;
        private boolean j = false;
        /**
         * A positive threshold selects ReportPolicy.a before any other policy.
         */
        private int f;
        /**
         * Latent window, always passed through c(int) except for the 60 * 1000 default.
         */
        private int g;
        /**
         * h is the policy type for b(int, int) and i is its parameter.
         */
        private int h;
        private int i;

        public a()
        {

            f = k.this.envelopeStore.d();

            int savedLatent = k.this.envelopeStore.e();

            // Order of choice: the stored value if positive, then AnalyticsConfig.sLatentWindow if
            // positive, otherwise 60 * 1000.
            if (savedLatent > 0)
            {
                g = c(savedLatent);
            } else{
                if (AnalyticsConfig.sLatentWindow > 0){
                    g = c(AnalyticsConfig.sLatentWindow);
                }else{
                    g = 60 * 1000;
                }
            }

            // envelopeStore.c() must return at least two values, the policy type and its parameter.
            int[] sendParams = k.this.envelopeStore.c();

            h = sendParams[0];
            i = sendParams[1];
        }

        /**
         * Rebuilds e only when needed. A positive f gives ReportPolicy.a. Otherwise a latent
         * ReportPolicy.b is used if b() allows it, and the type-based policy from h and i if not.
         */
        protected void a()
        {
            if (f > 0)
            {
                if ((!(e instanceof ReportPolicy.a)) || (!e.a()))
                {
                    e = new ReportPolicy.a(k.this.reportState, debugLevel);
                }
            }
            else
            {
                if (!(e instanceof ReportPolicy.b) || !e.a())
                {
                    if (b())
                    {
                        String appkey = c.a(context);
                        // The interval comes from b.a(g, appkey); e(interval) then resolves to the
                        // outer k.e(int), since this inner class has no such method.
                        int interval = com.umeng.analytics.b.a(g, appkey);
                        e = new ReportPolicy.b(interval);
                        e(interval);
                    }
                    else
                    {
                        e = b(h, i);
                    }
                }
            }

            j = false;
        }

        protected boolean b()
        {
            // Returns false while envelopeStore.h() or reportState.f() holds, and otherwise idle
            // time decides.
            if (k.this.envelopeStore.h())
            {
                return false;
            }

            if (k.this.reportState.f())
            {
                return false;
            }

            // For example, if o() was 60,000,000 ms ago, idle exceeds 57,600,000 and this returns
            // true.
            long idle = System.currentTimeMillis() - k.this.reportState.o();

            return idle > maxIdleTime;
        }

        public ReportPolicy.g c()
        {
            // Calling a() first makes the returned policy reflect the latest f, g, h and i.
            a();
            return e;
        }

        private ReportPolicy.g b(int type, int param)
        {
            ReportPolicy.g policy = null;

            // Types 2, 3 and any unknown value fall back to ReportPolicy.c, the same as type 1;
            // only type 6 uses param.
            switch (type)
            {
                case 0:
                    policy = new ReportPolicy.g();
                    break;
                case 1:
                    policy = new ReportPolicy.c();
                    break;
                case 4:
                    policy = new ReportPolicy.f(k.this.reportState);
                    break;
                case 5:
                    policy = new ReportPolicy.h(context);
                    break;
                case 6:
                    policy = new ReportPolicy.d(k.this.reportState, param);
                    break;
                default:
                    policy = new ReportPolicy.c();
            }

            return policy;
        }

        protected void d()
        {
            j = true;
        }

        /**
         * Caps the window, then marks the settings changed through d().
         */
        public void a(int second)
        {
            g = c(second);
            d();
        }

        /**
         * A positive threshold makes the next a() choose ReportPolicy.a.
         */
        public void b(int threshold)
        {
            f = threshold;
            d();
        }

        /**
         * Takes effect at the next a() only when the current policy is not kept.
         */
        public void a(int type, int param)
        {
            h = type;
            i = param;
            d();
        }

        private int c(int second)
        {
            return second > maxLatentWindow ? maxLatentWindow : second;
        }
    }
}
