package cn.com.talvevo.android.ida.util.pki.keystore;

/**
 * Stand-in for the vendor's hardware key card manager (PIN unlock through the key and its
 * server), which only a device with the key has. No key is present here: both calls fail.
 */
public class HardCardManager {

    public static void GetResetCode(String serialNumber) throws Exception {
        throw new Exception("no hardware key: " + serialNumber);
    }

    public static void ResetPinWithCode(String serialNumber, String resetPinCode) throws Exception {
        throw new Exception("no hardware key: " + serialNumber);
    }
}
