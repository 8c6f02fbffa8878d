package cn.com.talvevo.ida.util.pki.cipher.param;

/**
 * A key pair made inside a device and handed out in an envelope (Session.generateKeyPair_ex);
 * only device sessions make one.
 */
public class EnvkeyParam {
}
