package com.fenvero.jsbridge;

/**
 * Native side of a call from the page: data is what the page sent, function answers it.
 */
public interface BridgeHandler {

    void handle(String data, CallBackFunction function);
}
