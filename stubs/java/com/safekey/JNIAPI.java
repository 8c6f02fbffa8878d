package com.safekey;

/**
 * Stand-in for the "HaiDun" hardware key's native API (sdvpn_api_*.so, libUAI.so), which only a
 * device with the key has. No key is present here, so reading the certificate fails.
 */
public class JNIAPI {

    /** Returned when no key is inserted. */
    public static final int NO_KEY = -1;

    /**
     * Reads the key's certificate (DER) into certBuf and its length into certLen[0]; 0 on success.
     */
    public int XKF_ReadCert(Object handle, byte[] certBuf, int[] certLen, String appPath) {
        certLen[0] = 0;
        return NO_KEY;
    }
}
