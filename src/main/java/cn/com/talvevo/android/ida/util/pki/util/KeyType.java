/*
 * Two string constants that identify key types by their values.
 */
package cn.com.talvevo.android.ida.util.pki.util;

public class KeyType {
    public static final String USE_KEY_SANWEI = "sanwei";

    public static final String ZXINSE = "ZTEINSE";
}
