/*
 * Builds File paths for the app-specific folder on external storage, <external
 * root>/Android/data/<package name>/files, optionally with a file name appended. The
 * getExternalStorageAppFilesFile overloads return null when the context is null or storage is not
 * mounted, and only the one without a file name creates the folder. Paths come from buildPath,
 * which nests each segment under the previous one. Every public method locks the StorageUtil
 * class, so they exclude one another.
 */
package cn.com.talvevo.android.ida.util.pki.util;

import android.content.Context;
import android.os.Environment;

import cn.com.talvevo.mctk.log.config.MLog;

import java.io.File;

/**
 * Storage's utility class.
 */
public final class StorageUtil {

    private static String TAG = "StorageUtil";

    public static final String DIR_ANDROID = "Android";
    private static final String DIR_DATA = "data";
    private static final String DIR_FILES = "files";
    private static final String DIR_CACHE = "cache";

    /**
     * Only builds the File; neither the folder nor the file is created, so the caller must ensure
     * the folder exists before writing. A null filename gives null.
     */
    public synchronized static File getExternalStorageAppFilesFile(Context context, String filename) {
        if (context == null) {
            return null;
        }
        if (filename == null) {
            return null;
        }
        // A read-only mount reports a different state than MEDIA_MOUNTED, so it also returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dirs = buildExternalStorageAppFilesDirs(Environment
                    .getExternalStorageDirectory().getAbsolutePath(), context
                    .getPackageName());
            return new File(dirs, filename);
        }
        return null;
    }

    public synchronized static File getExternalStorageAppFilesFile(Context context) {
        if (context == null) {
            return null;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dirs = buildExternalStorageAppFilesDirs(Environment
                    .getExternalStorageDirectory().getAbsolutePath(), context
                    .getPackageName());
            if (null != dirs) {
                MLog.i(TAG, "dirs_absolutepath:" + dirs.getAbsolutePath() + "," + "exists:" + dirs.exists());
                if (!dirs.exists()) {
                    MLog.e(TAG, "dirs_absolutepath:" + dirs.getAbsolutePath() + ",create success");
                    // mkdirs also creates any missing parent folders; the File is returned whether
                    // or not creation succeeds.
                    dirs.mkdirs();
                }
                return dirs;
            }
        }
        return null;
    }


    /**
     * filesDir/Android/data/packageName/files
     */
    public synchronized static File buildExternalStorageAppFilesDirs(
            String filesDir, String packageName) {
        // For example, "/storage/emulated/0" and "com.example.app" give
        // /storage/emulated/0/Android/data/com.example.app/files.
        return buildPath(filesDir, DIR_ANDROID, DIR_DATA, packageName,
                DIR_FILES);
    }

    /**
     * Segments are appended in order; with none, the result is just new File(base).
     */
    public static File buildPath(String base, String... segments) {
        synchronized (StorageUtil.class) {
            File cur = new File(base);
            for (String segment : segments) {
                cur = new File(cur, segment);
            }
            return cur;
        }
    }

}
