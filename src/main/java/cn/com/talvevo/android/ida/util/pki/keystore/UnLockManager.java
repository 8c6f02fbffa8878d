/*
 * Static pass-throughs to HardCardManager for a key identified by serial number. getResetCode
 * requests a reset code, and resetPinWithCode resets the PIN with such a code; exceptions
 * propagate unchanged.
 */
package cn.com.talvevo.android.ida.util.pki.keystore;

public class UnLockManager {
    public static void getResetCode(String serialNumber) throws Exception {
        HardCardManager.GetResetCode(serialNumber);
    }

    public static void resetPinWithCode(String serialNumber, String resetPinCode) throws Exception {
        HardCardManager.ResetPinWithCode(serialNumber, resetPinCode);
    }
}
