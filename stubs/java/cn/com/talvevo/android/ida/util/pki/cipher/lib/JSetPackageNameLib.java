package cn.com.talvevo.android.ida.util.pki.cipher.lib;

/**
 * Stand-in for the vendor's native per-key authorisation library, reached by name from
 * KeyPermissionInvoke.auth; one method per key type, (package name, key serial number, index).
 * No key is present here, so authorisation is refused (non-zero).
 */
public class JSetPackageNameLib {

    /** Returned when the key is absent. */
    public static final int NO_KEY = -1;

    /** KeyType.USE_KEY_SANWEI */
    public static int sanwei(byte[] packageName, byte[] serialNumber, int index) {
        return NO_KEY;
    }

    /** KeyType.ZXINSE */
    public static int ZTEINSE(byte[] packageName, byte[] serialNumber, int index) {
        return NO_KEY;
    }
}
