package cn.com.talvevo.android.ida.util.pki.util;

import android.content.Context;
import android.os.Environment;

import cn.com.talvevo.mctk.log.config.MLog;

import java.io.File;

/**
 * Default directories on external storage.
 */
public class ExternalFilesDirUtil {

    /**
     * Creates <external storage>/jit (where PropertiesUtil keeps dev.properties) and the app's own
     * external files directory.
     */
    public static void createJitDefaultDir(Context context) {
        File jit = new File(Environment.getExternalStorageDirectory(), "jit");
        if (!jit.exists()) {
            MLog.i("ExternalFilesDirUtil", jit.getAbsolutePath() + " create:" + jit.mkdirs());
        }
        StorageUtil.getExternalStorageAppFilesFile(context);
    }
}
