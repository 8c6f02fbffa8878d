package com.umeng.analytics.onlineconfig;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Listener for the report policy that the analytics server hands out (type, parameter).
 */
public interface c {
    void a(int type, long param);
}
