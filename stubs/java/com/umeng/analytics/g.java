package com.umeng.analytics;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * A task run later by f.
 */
public interface g {
    void a();
}
