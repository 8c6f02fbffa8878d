package u.aly;

import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * The envelope a report travels in: appkey, encryption flag, body; b() encrypts the body with AES
 * under a key made from the appkey.
 */
public class c {
    private final byte[] a;

    private c(String appkey, boolean encrypted, byte[] body) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.writeUTF(appkey);
            data.writeBoolean(encrypted);
            data.write(body);
            data.close();
            a = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static c a(Context context, String appkey, byte[] content) {
        return new c(appkey, false, content);
    }

    public static c b(Context context, String appkey, byte[] content) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(appkey.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
            return new c(appkey, true, cipher.doFinal(content));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] c() {
        return a;
    }

    /** The device's id, which spreads held-back reports over the latent window. */
    public static String a(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
