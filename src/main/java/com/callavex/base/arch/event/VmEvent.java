/*
 * Event holding an int type and a Bundle payload; getData never returns null, so receivers can
 * read keys from it without checking for null first.
 */
package com.callavex.base.arch.event;

import android.os.Bundle;

public class VmEvent {
    private int mType;
    private Bundle mData;

    public VmEvent(int type, Bundle data) {
        this.mType = type;
        // A null payload is replaced by a new empty Bundle.
        if (data != null) {
            this.mData = data;
        } else {
            this.mData = new Bundle();
        }
    }

    public VmEvent(int type) {
        this(type, null);
    }

    public int getType() {
        return mType;
    }

    public Bundle getData() {
        return mData;
    }
}
