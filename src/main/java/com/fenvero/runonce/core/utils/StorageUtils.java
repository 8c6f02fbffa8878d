/*
 * Builds path strings under the external storage root. The absolute getters join
 * Environment.getExternalStorageDirectory(), ROOT_PATH, a subfolder name and a trailing slash. The
 * relative getters return the same tail without the storage root. The save getters place files
 * under ROOT_PATH plus local. None of these methods creates the directories.
 */
package com.fenvero.runonce.core.utils;

import android.os.Environment;

import java.util.Date;

public class StorageUtils {
    /**
     * ROOT_PATH starts and ends with a slash, so it joins directly between the storage root and a
     * subfolder name, giving the root followed by /callavex/runonce/image/.
     */
    public static final String ROOT_PATH = "/callavex/runonce/";
    public static final String IMAGE_DIR = "image";
    public static final String AVATAR_DIR = "avatar";
    public static final String FILE_DIR = "file";
    public static final String VOICE_DIR = "voice";
    public static final String VIDEO_DIR = "video";
    public static final String UPDATE_DIR = "update";
    public static final String SAVE_PATH = ROOT_PATH + "local";
    public static final String DOWNLOAD_PATH = ROOT_PATH + "download";
    /**
     * Evaluated once, when the class initializes, unlike the getters, which query the storage root
     * on every call.
     */
    public static final String FILE_CHOOSE_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * @return 当前app图片保存位置
     */
    public static String getImageDirPath() {
        return Environment.getExternalStorageDirectory() + ROOT_PATH + IMAGE_DIR + "/";
    }

    public static String getAvatarDirPath() {
        return Environment.getExternalStorageDirectory() + ROOT_PATH + AVATAR_DIR + "/";
    }


    public static String getFileDirPath() {
        return Environment.getExternalStorageDirectory() + ROOT_PATH + FILE_DIR + "/";
    }


    public static String getVoiceDirPath() {
        return Environment.getExternalStorageDirectory() + ROOT_PATH + VOICE_DIR + "/";
    }

    public static String getVideoDirPath() {
        return Environment.getExternalStorageDirectory() + ROOT_PATH + VIDEO_DIR + "/";
    }

    public static String getUpdateDirPath() {
        return Environment.getExternalStorageDirectory() + ROOT_PATH + UPDATE_DIR + "/";
    }


    public static String getRelativeVideoPath() {
        return ROOT_PATH + VIDEO_DIR + "/";
    }

    public static String getSavePath(String fileType) {
        // The file name is acexport followed by the current epoch milliseconds and the extension,
        // so fileType xlsx gives acexport<millis>.xlsx; two calls in the same millisecond return
        // the same path.
        return Environment.getExternalStorageDirectory() + "/" + SAVE_PATH + "/acexport" + new Date().getTime() + "." + fileType;
    }


    public static String getSaveDir() {
        return Environment.getExternalStorageDirectory() + "/" + SAVE_PATH;
    }

    /**
     * Points at a Download folder directly under the storage root, not at DOWNLOAD_PATH.
     */
    public static String getDownloadDir() {
        return Environment.getExternalStorageDirectory() + "/" + "Download";
    }

    public static String getRelativeImagePath() {
        return ROOT_PATH + IMAGE_DIR + "/";
    }

    /**
     * Unlike the other relative getters, this result has no trailing slash.
     */
    public static String getRelativeSavePath() {
        return SAVE_PATH;
    }


}
