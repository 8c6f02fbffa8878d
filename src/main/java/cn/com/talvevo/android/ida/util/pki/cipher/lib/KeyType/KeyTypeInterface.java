package cn.com.talvevo.android.ida.util.pki.cipher.lib.KeyType;

/**
 * A kind of hardware key that needs setting up before use.
 */
public interface KeyTypeInterface {
    /**
     * @return 0 on success
     */
    int init();
}
