package com.umeng.analytics;

import android.content.Context;

import u.aly.aa;
import u.aly.ak;
import u.aly.bq;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * When a report may go out: a(force) answers for one check, a() says whether the policy still holds.
 */
public class ReportPolicy {

    /** Real time: every check sends. */
    public static class g {
        public boolean a(boolean force) {
            return true;
        }

        public boolean a() {
            return true;
        }
    }

    /** Debug level above 0: every check sends while it lasts. */
    public static class a extends g {
        private final ak b;

        public a(aa state, ak level) {
            b = level;
        }

        @Override
        public boolean a() {
            return b.c();
        }
    }

    /** Held back after a long idle time: nothing goes out until the interval (ms) has passed. */
    public static class b extends g {
        private final long b;

        public b(int interval) {
            b = System.currentTimeMillis() + interval;
        }

        @Override
        public boolean a(boolean force) {
            return false;
        }

        @Override
        public boolean a() {
            return System.currentTimeMillis() < b;
        }
    }

    /** Batch at launch: only a forced check (a new session) sends. */
    public static class c extends g {
        @Override
        public boolean a(boolean force) {
            return force;
        }
    }

    /** At most once in the interval (ms). */
    public static class d extends g {
        private final aa b;
        private final long c;

        public d(aa state, int interval) {
            b = state;
            c = interval;
        }

        @Override
        public boolean a(boolean force) {
            return System.currentTimeMillis() - b.o() >= c;
        }
    }

    /** Once a day. */
    public static class f extends d {
        public f(aa state) {
            super(state, 24 * 60 * 60 * 1000);
        }
    }

    /** Over Wi-Fi only. */
    public static class h extends g {
        private final Context b;

        public h(Context context) {
            b = context;
        }

        @Override
        public boolean a(boolean force) {
            return bq.w(b);
        }
    }
}
