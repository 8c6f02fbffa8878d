package cn.com.talvevo.android.ida.util.pki.cipher.param;

/**
 * Which key the user logged in with (one per process).
 */
public class LoginKeyInfo {

    private static final LoginKeyInfo instance = new LoginKeyInfo();

    private String key;

    public static LoginKeyInfo getInstance() {
        return instance;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
