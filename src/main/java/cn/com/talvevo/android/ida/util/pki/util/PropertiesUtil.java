/*
 * Keeps string settings, chiefly a device ID, in a properties file, by default dev.properties in a
 * "jit" folder on external storage. Both constructors create the file if absent and load it into
 * one static Properties table shared by every instance, so getProperty works without an instance
 * and sees keys from every file loaded so far. setProperty updates that shared table and rewrites
 * the whole table to this instance's file. Constructor failures are only logged, leaving the table
 * as it was.
 */
package cn.com.talvevo.android.ida.util.pki.util;

import android.os.Environment;
import android.util.Log;

import cn.com.talvevo.mctk.log.config.MLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
    private static String TAG = "PropertiesUtil";
    /**
     * Properties.load adds entries without clearing, so loading a second file merges its keys over
     * earlier ones.
     */
    private static Properties env = new Properties();
    /**
     * Key under which setDevID stores the device ID and getDevID reads it.
     */
    public static String KEY = "dev";
    private static String baseDir = "jit";
    /**
     * Destination of every write made through setProperty.
     */
    private File file = null;

    public PropertiesUtil() {
        try {
            // If external storage is at /sdcard, this gives /sdcard/jit/dev.properties.
            String path = getFilePath() + File.separator + "dev.properties";
            file = new File(path);
            if (!file.exists()) {
                try {
                    // If creation fails, the FileInputStream below throws, the outer catch logs
                    // it, and the table stays unchanged.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            InputStream in = new BufferedInputStream(new FileInputStream(path));
            env.load(in);
            in.close();
        } catch (Throwable e) {
            Log.e(TAG, "PropertiesUtil", e);
        }
    }

    /**
     * Unlike the default constructor, no parent directories are made, so a missing parent makes
     * the file creation, and then the load, fail with only a log entry.
     */
    public PropertiesUtil(String path) {
        try {
            file = new File(path);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Throwable e) {
                    Log.e(TAG, "createNewFile", e);
                }
            }
            InputStream in = new BufferedInputStream(new FileInputStream(path));
            env.load(in);
            in.close();
        } catch (Throwable e) {
            Log.e(TAG, "PropertiesUtil", e);
        }
    }

    public void setProperty(String key, String value) {
        try {
            // Opening the stream first means an open failure leaves the table unchanged. The open
            // truncates the file, and store then rewrites it with every entry in the shared table,
            // including keys loaded from other files.
            FileOutputStream fos = new FileOutputStream(file);
            env.setProperty(key, value);
            env.store(fos, null);
            fos.close();
        } catch (Throwable e) {
            Log.e(TAG, "setProperty", e);
            // Unlike the constructors, write failures reach the caller, as an unchecked exception.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String getProperty(String key) {
        // Null when the key was never loaded or set.
        return env.getProperty(key);
    }

    /**
     * 获取该项目导入的证书的唯一标识deviceID.
     *
     * @return deviceID, 不存在时为null.
     */
    public final String getDevID() {
        return getProperty(KEY);
    }

    /**
     * 向配置文件中，写入该项目导入的证书的唯一标识deviceID.
     *
     * @param devID deviceID.
     */
    public final void setDevID(String devID) {
        MLog.e("NEW-DEV", "deviceID=>" + devID + ",import success.");
        setProperty(KEY, devID);
    }

    /**
     * get the filePath of properties.
     *
     * @return String the filePath of properties.
     */
    private final String getFilePath() {
        // getSDCardPath already ends with a separator, so this yields the external root plus
        // "jit"; mkdir creates only that last level.
        File file = new File(getSDCardPath() + baseDir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取sdcard的path.
     *
     * @return String
     */
    public String getSDCardPath() {
        return Environment.getExternalStorageDirectory() + File.separator;
    }

}
