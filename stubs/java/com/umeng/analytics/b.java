package com.umeng.analytics;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Spreads held-back reports over the latent window: a delay (ms) below the window, fixed per id.
 */
public class b {
    public static int a(int window, String id) {
        return id == null ? 0 : Math.abs(id.hashCode() % window);
    }
}
