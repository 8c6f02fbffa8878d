/*
 * Immutable carrier pairing a show-or-hide flag with an int resource id, both fixed at
 * construction.
 */
package com.callavex.base.arch.event;

public class LoadingEvent {


    private boolean mShow;
    private int mResId;

    public LoadingEvent(boolean show, int resId) {
        this.mShow = show;
        this.mResId = resId;
    }

    public boolean isShow() {
        return mShow;
    }

    public int getResId() {
        return mResId;
    }
}
