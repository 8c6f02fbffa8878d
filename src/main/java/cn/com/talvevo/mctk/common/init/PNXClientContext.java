package cn.com.talvevo.mctk.common.init;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The client's context: the Android context and the soft key store, a folder of the app's files
 * (initKeyStore names it) holding the holder's key files (PKCS#12) and certificates.
 */
public class PNXClientContext {

    private static PNXClientContext instance;

    private static File keyStoreDir;

    private final Context context;
    private final String appId;

    private PNXClientContext(Context context, String appId) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.appId = appId;
    }

    public static synchronized PNXClientContext getInstance(Context context, String appId) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new PNXClientContext(context, appId);
        }
        return instance;
    }

    /**
     * Opens the key store of the storage area (a folder under the app's files) for the key type
     * ("0": soft keys in files).
     */
    public void initKeyStore(String storageArea, String keyType) throws IOException {
        File dir = new File(context.getFilesDir(), storageArea);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create key store " + dir);
        }
        keyStoreDir = dir;
    }

    /**
     * The key store folder, or null before initKeyStore.
     */
    public static File getKeyStoreDir() {
        return keyStoreDir;
    }
}
