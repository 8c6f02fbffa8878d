/*
 * Prepares the face-detection model file on external storage and drives a native library through
 * it. On class load the native library is loaded. init makes sure a `face_detect` directory exists
 * and holds a copy of the bundled model asset that matches it byte for byte, then passes that
 * file's path to the native initializer. getModelData hands a frame buffer to the native side and
 * reports the outcome through ResultCallback. release tears the native state down, so the expected
 * order is init, any number of getModelData calls, then release.
 */
package hik.business.facedetectsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import hik.business.facedetectsdk.utils.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FaceDetect {

    static {
        // The native methods declared below resolve against this library; loading it in a static
        // initializer means a missing library surfaces as an error the first time the class is
        // touched.
        System.loadLibrary("face-detect");
    }

    private static final String MODEL_FILE_NAME = "ARM_model_mobile_dfr_v2.0_build20191104.bin";
    public static final String FACE_DETECT_DIR = "/face_detect/";

    /**
     * Returns -1 unless one of the three branches actually reaches nativeInit, in which case the
     * native return value is passed through unchanged.
     */
    public int init(Context context, int angle, int width, int height, int threadNum) {
        int initResult = -1;
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() ;
        File detectFile = new File(rootPath + FACE_DETECT_DIR);
        if (!detectFile.exists()) {
            // First-run branch: the directory is missing, so the asset is copied out before native
            // initialization.
            detectFile.mkdir();
            File modelDataFile = new File(rootPath + FACE_DETECT_DIR + MODEL_FILE_NAME);
            // mkdir creates only the last path level, while createDirs uses mkdirs and also
            // succeeds when the directory already exists.
            FileUtils2.createDirs(rootPath + FACE_DETECT_DIR);
            byte[] bytes = FileUtils2.readAsset(context, MODEL_FILE_NAME);
            if (FileUtils2.createFile(modelDataFile)) {
                if (FileUtils2.writeBytes(bytes, modelDataFile)) {
                    initResult = nativeInit(modelDataFile.getAbsolutePath(), angle, width, height, threadNum);
                }
            }
        } else {
            // The directory already exists, so everything in it except entries whose names contain
            // the model file name (and any `userOperation` subdirectory) is removed first.
            clearStaleFiles(rootPath + FACE_DETECT_DIR);
            File modelDataFile = new File(rootPath + FACE_DETECT_DIR + MODEL_FILE_NAME);
            byte[] modelBytes = FileUtils2.readAsset(context, MODEL_FILE_NAME);
            // If the asset could not be read, modelBytes is null and writeBytes throws a
            // RuntimeException instead of returning false.
            if (!modelDataFile.exists()) {
                if (FileUtils2.writeBytes(modelBytes, modelDataFile)) {
                    initResult = nativeInit(modelDataFile.getAbsolutePath(), angle, width, height, threadNum);
                }
            } else if (modelBytes != null && !matchesContent(modelDataFile, modelBytes)) {
                if (FileUtils2.writeBytes(modelBytes, modelDataFile)) {
                    initResult = nativeInit(modelDataFile.getAbsolutePath(), angle, width, height, threadNum);
                }
            } else {
                // Reached when the stored file matches the asset, or when the asset is unreadable
                // and a file is already present.
                initResult = nativeInit(rootPath + FACE_DETECT_DIR + MODEL_FILE_NAME, angle, width, height, threadNum);
            }
        }

        Log.e("", "nativeInit: " + initResult);
        return initResult;
    }

    /**
     * The length check runs first, so a file of the wrong size is rejected without being read. An
     * IOException also counts as a mismatch, which makes init rewrite the file.
     */
    private static boolean matchesContent(File file, byte[] expected) {
        if (!file.isFile() || file.length() != expected.length) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream(expected.length);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Arrays.equals(out.toByteArray(), expected);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 移除残留文件
     */
    public static boolean clearStaleFiles(String dirPath) {
        // Files are deleted, but subdirectories are only emptied of files recursively and are
        // never removed themselves. The model-name filter applies at every level.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // Becomes true only when at least one subdirectory was recursed into; deleted files
            // and failed deletes do not affect the result.
            boolean success = false;
            for (int i = 0; i < children.length; i++) {
                if (!children[i].contains(MODEL_FILE_NAME)) {
                    File del;
                    if (dirPath.endsWith(File.separator)) {
                        del = new File(dirPath + children[i]);
                    } else {
                        del = new File(dirPath + File.separator + children[i]);
                    }
                    if (del.isFile()) {
                        del.delete();
                    }
                    if (del.isDirectory()) {
                        // A subdirectory with exactly this name is left untouched, including its
                        // contents.
                        if ("userOperation".equals(del.getName()))
                            continue;
                        clearStaleFiles(dirPath + File.separator + children[i]);
                        success = true;
                    }
                }
            }
            return success;
        } else {
            return false;
        }
    }

    /**
     * A native return of 1 means success and passes liveConf and dataOut to the callback; any
     * other value goes to fail as the error code. The callback runs on the caller's thread before
     * this method returns.
     */
    public void getModelData(byte[] dataOut, int angle, int width, int height, ResultCallback resultCallback, boolean dropDetection, float targetAngle) {
        int ret;
        // Scratch buffer handed to the native call; its contents are not used afterwards.
        byte[] allnss = new byte[512]; //allnss's length is 512 max
        Float liveConf = new Float(0);
        ret = nativeGetModelData(dataOut, allnss, angle, width, height, dropDetection, liveConf, targetAngle);
        if (ret == 1) {
            resultCallback.success(liveConf, dataOut);
        } else {
            resultCallback.fail(ret);
        }
    }

    /**
     * 将bitmap转为jpeg字节流
     */
    public byte[] toJpegBytes(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality setting; the whole encoded image is held in
        // memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Frees the native state set up by init; call it once detection is finished.
     */
    public void release() {
        nativeDestroy();
    }

    private native int nativeInit(String filePath, int angle, int width, int height, int threadNum);

    private native int nativeGetModelData(byte[] payload, byte[] allnss, int angle, int width, int height, boolean dropDetection, Float liveConf, float targetAngle);

    private native int nativeDestroy();

    /**
     * Exactly one of the two methods is invoked per getModelData call.
     */
    public interface ResultCallback {
        void success(float liveConf, byte[] data);

        void fail(int errorCode);
    }
}
