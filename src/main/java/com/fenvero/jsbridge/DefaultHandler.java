package com.fenvero.jsbridge;

import android.util.Log;

/**
 * Takes page messages whose handler name is not registered; answers with an empty string.
 */
public class DefaultHandler implements BridgeHandler {

    private static final String TAG = "DefaultHandler";

    @Override
    public void handle(String data, CallBackFunction function) {
        Log.w(TAG, "no handler for: " + data);
        function.onCallBack("");
    }
}
