/*
 * Static helpers for files, app-private storage, assets and pixel conversion. Most boolean helpers
 * catch IOException, print the stack trace and return false. Others throw RuntimeException when an
 * argument is null or the path is not a regular file. Path-string overloads wrap the path in a
 * File and delegate to the File overload. The copy and move helpers share one precondition check,
 * then choose either stream copying or memory-mapped copying. The clear and delete helpers recurse
 * into each other to walk directory trees.
 */
package hik.business.facedetectsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Locale;

/**
 * 文件操作工具类
 *
 */
public class FileUtils2 {

    public static final String TAG = "FileUtilsTag";

    /**
     * 判断文件是否存在
     *
     * @param path 文件路径
     * @return 是否存在
     */
    public static boolean exists(String path) {
        return exists(new File(path));
    }

    /**
     * 判断文件是否存在
     *
     * @param file 文件
     * @return 是否存在
     */
    public static boolean exists(File file) {
        // A null file counts as not existing, so every helper built on this is null-tolerant.
        return null != file && file.exists();
    }

    /**
     * 判断是不是文件
     *
     * @param path 路径
     * @return boolean
     */
    public static boolean isFile(String path) {
        return isFile(new File(path));
    }

    /**
     * 判断是不是文件
     *
     * @param file 文件
     * @return boolean
     */
    public static boolean isFile(File file) {
        return exists(file) && file.isFile();
    }

    /**
     * 判断是不是目录
     *
     * @param path 路径
     * @return boolean
     */
    public static boolean isDirectory(String path) {
        return isDirectory(new File(path));
    }

    /**
     * 判断是不是目录
     *
     * @param file 文件
     * @return boolean
     */
    public static boolean isDirectory(File file) {
        return exists(file) && file.isDirectory();
    }

    /**
     * 判断目录是否存在，不存在则创建
     *
     * @param file 目录路径
     * @return 是否存在 或是否成功创建
     */
    public static boolean createDirs(String file) {
        return createDirs(new File(file));
    }

    /**
     * 判断目录是否存在，不存在则创建
     *
     * @param file 目录
     * @return 是否存在 或是否成功创建
     */
    public static boolean createDirs(File file) {
        if (null == file) return false;
        // An existing path succeeds only if it is a directory; a regular file at that path yields
        // false and nothing is created.
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }

    /**
     * 创建文件
     *
     * @param file 要创建的文件
     * @return 是否成功创建
     */
    public static boolean createFile(String file) {
        return createFile(new File(file));
    }

    /**
     * 创建文件
     *
     * @param file 要创建的文件
     * @return 是否成功创建
     */
    public static boolean createFile(File file) {
        if (null == file) return false;
        // An existing file returns true and is not truncated.
        if (isFile(file)) return true;
        // getParentFile is null for a bare file name, and createDirs(null) is false, so creation
        // fails in that case.
        if (!createDirs(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 文件更名
     *
     * @param path    文件路径
     * @param newName 新名称
     * @return 是否更名成功
     */
    public static boolean rename(String path, String newName) {
        return rename(new File(path), newName);
    }

    /**
     * 文件更名
     *
     * @param file    文件
     * @param newName 新名称
     * @return 是否更名成功
     */
    public static boolean rename(File file, String newName) {
        // The file stays in its directory; renaming to its current name returns true without
        // touching the disk.
        if (!exists(file) || TextUtils.isEmpty(newName)) return false;
        if (newName.equals(file.getName())) return true;
        File newFile = new File(file.getParent() + File.separator + newName);
        // Never replaces an existing file with the new name.
        return !exists(newFile) && file.renameTo(newFile);
    }

    /**
     * 文件复制
     *
     * @param oldPath 源文件
     * @param newPath 目标文件
     * @return 成功或失败
     */
    public static boolean copyFile(String oldPath, String newPath) {
        return copyFile(new File(oldPath), new File(newPath));
    }

    /**
     * 文件复制
     *
     * @param oldFile 源文件
     * @param newFile 目标文件
     * @return 成功或失败
     */
    public static boolean copyFile(File oldFile, File newFile) {
        return copyFile(oldFile, newFile, false);
    }

    /**
     * 文件复制，目标文件已存在时失败
     *
     * @param oldFile        源文件
     * @param newFile        目标文件
     * @param coverageEnable 是否使用内存映射复制
     */
    public static boolean copyFile(File oldFile, File newFile, boolean coverageEnable) {
        // Fails if the source is not a regular file, if the target is null or equal to the source,
        // or if the target already exists, so a copy never overwrites anything.
        if (!isFile(oldFile) || null == newFile || oldFile.equals(newFile) || newFile.exists()) {
            return false;
        }

        if (!createDirs(newFile.getParentFile())) return false;

        if (coverageEnable) {
            return copyByMap(oldFile, newFile);
        } else {
            return copyByStream(oldFile, newFile);
        }
    }

    /**
     * 文件移动
     *
     * @param oldPath 源文件
     * @param newPath 目标文件
     * @return 成功或失败
     */
    public static boolean moveFile(String oldPath, String newPath) {
        return moveFile(new File(oldPath), new File(newPath));
    }

    /**
     * 文件移动
     *
     * @param oldFile 源文件
     * @param newFile 目标文件
     * @return 成功或失败
     */
    public static boolean moveFile(File oldFile, File newFile) {
        return moveFile(oldFile, newFile, false);
    }

    /**
     * 文件移动
     *
     * @param oldFile        源文件
     * @param newFile        目标文件
     * @param coverageEnable 是否使用内存映射复制
     */
    public static boolean moveFile(File oldFile, File newFile, boolean coverageEnable) {
        // Copy first, then delete the source. If the delete fails, the copy remains in place and
        // the result is false.
        return copyFile(oldFile, newFile, coverageEnable) && oldFile.delete();
    }


    /**
     * 打开文件的输入流
     *
     * @param file 文件路径
     * @return FileInputStream
     */
    public static InputStream openInputStream(String file) {
        return openInputStream(new File(file));
    }

    /**
     * 打开文件的输入流
     *
     * @param file 文件
     * @return FileInputStream
     */
    public static InputStream openInputStream(File file) {
        // Invalid input throws rather than returning null; null is returned only if opening fails
        // after the check.
        if (!isFile(file)) {
            throw new RuntimeException("invalid file, not exists or not a file");
        }

        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 读取文件内容
     *
     * @param file 文件路径
     * @return 文件内容
     */
    public static String readText(String file) {
        return readText(new File(file));
    }

    /**
     * 读取文件内容
     *
     * @param file 文件路径
     * @return 文件内容
     */
    public static String readText(File file) {
        if (!isFile(file)) {
            throw new RuntimeException("invalid file, not exists or not a file");
        }

        // FileReader decodes with the platform default charset; the reader is closed by
        // try-with-resources on every path.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[1024];
            int len;

            while (-1 != (len = br.read(buffer))) {
                sb.append(buffer, 0, len);
            }

            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 写入文件
     *
     * @param data 源数据
     * @param file 目标文件
     * @return 是否写入成功
     */
    public static boolean writeBytes(String data, String file) {
        return writeBytes(data, new File(file));
    }

    /**
     * 写入文件
     *
     * @param data 源数据
     * @param file 目标文件
     * @return 是否写入成功
     */
    public static boolean writeBytes(byte[] data, String file) {
        return writeBytes(data, new File(file));
    }

    /**
     * 写入文件，若文件不存在则创建
     *
     * @param data 源数据
     * @param file 目标文件
     * @return 是否写入成功
     */
    public static boolean writeBytes(String data, File file) {
        // getBytes encodes with the platform default charset.
        return writeBytes(data.getBytes(), file);
    }

    /**
     * 写入文件，若文件不存在则创建
     *
     * @param data 源数据
     * @param file 目标文件
     * @return 是否写入成功
     */
    public static boolean writeBytes(byte[] data, File file) {
        return writeBytes(data, file, false);
    }

    /**
     * 写入文件
     *
     * @param data   源数据
     * @param file   目标文件
     * @param append 是否追加
     * @return 是否写入成功
     */
    public static boolean writeBytes(byte[] data, File file, boolean append) {
        // Null arguments throw instead of returning false. With append false an existing file is
        // truncated.
        if (null == file || null == data) {
            throw new RuntimeException("invalid params, null error");
        }

        if (!createDirs(file.getParentFile())) return false;

        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file, append))) {
            out.write(data);
            // The stream is flushed before true is returned; close happens after the return value
            // is fixed.
            out.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取文件长度
     *
     * @param file 文件路径
     * @return 文件长度
     */
    public static long length(String file) {
        return length(new File(file));
    }

    /**
     * 获取文件长度
     *
     * @param file 文件
     * @return 文件长度
     */
    public static long length(File file) {
        if (!isFile(file)) {
            throw new RuntimeException("invalid file, not exists or not a file");
        }

        return file.length();
    }

    /**
     * 获取格式化后的文件大小
     *
     * @param file 文件路径
     */
    public static String getFormattedSize(String file) {
        return getFormattedSize(new File(file));
    }

    /**
     * 获取格式化后的文件大小
     *
     * @param file 文件
     */
    public static String getFormattedSize(File file) {
        // Throws through length when the path is not an existing regular file.
        long length = length(file);
        return formatSize(length);
    }

    /**
     * 删除指定文件
     *
     * @param file 文件路径
     * @return 是否删除成功
     */
    public static boolean deleteFile(String file) {
        return deleteFile(new File(file));
    }

    /**
     * Returns null for a null bitmap; otherwise it reads all pixels row by row with a stride equal
     * to the width.
     */
    public static byte[] bitmapToYuv420(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width,
                0, 0, width, height);
        return argbToYuv420(argb, width, height);
    }

    public static byte[] argbToYuv420(int[] argb, int width, int height) {
        // 定义原始数据以及目标数据相关变量
        int frameSize = width * height;
        // Layout is a full Y plane followed by interleaved chroma at half size. For example, a 4x2
        // image gives 8 Y bytes plus 4 chroma bytes, 12 in total.
        byte[] yuv = new byte[frameSize * 3 / 2];
        // 定义量化后的数据
        int y;
        int u;
        int v;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pos = j * width + i;
                // Android pixels are ARGB: red in bits 16-23, blue in the lowest byte
                int r = (argb[pos] >> 16) & 0xFF;
                int g = (argb[pos] >> 8) & 0xFF;
                int b = argb[pos] & 0xFF;
                // Fixed-point coefficients scaled by 256, with +128 for rounding. For white
                // (255,255,255): (220*255+128)>>8 = 219, plus 16 gives y = 235. The U and V
                // weights sum to zero, so u and v come out as 128.
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;

                u = ((-38 * r + -74 * g + 112 * b + 128) >> 8) + 128;

                v = ((112 * r + -94 * g + -18 * b + 128) >> 8) + 128;

                // Y is clamped to 16..255 and U/V to 0..255 before narrowing to byte.
                y = (y < 16) ? 16 : ((y > 255) ? 255 : y);
                u = (u < 0) ? 0 : ((u > 255) ? 255 : u);
                v = (v < 0) ? 0 : ((v > 255) ? 255 : v);
                yuv[index++] = (byte) y;
                // One U,V pair serves each 2x2 pixel block: the row is j>>1 and the column is
                // rounded down to even. For width 4, pixel i=3, j=1 gives 8+0+2 = 10, so U goes to
                // 10 and V to 11. Every pixel of the block writes the same slot, so the last pixel
                // in loop order wins.
                int index2 = frameSize + width * (j >> 1) + (i & ~1);
                yuv[index2 + 0] = (byte) u;
                yuv[index2 + 1] = (byte) v;
            }
        }
        return yuv;
    }

    /**
     * 删除指定文件
     *
     * @param file 文件
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file) {
        // Anything that is not an existing regular file counts as already deleted and returns
        // true; directories are never removed here.
        if (!isFile(file)) {
            return true;
        }

        return file.delete();
    }

    /**
     * 清空指定目录下的文件
     */
    public static boolean clearDirectory(String dir) {
        return clearDirectory(new File(dir));
    }

    /**
     * 清空指定目录下的文件
     */
    public static boolean clearDirectory(File dir) {
        return clearDirectory(dir, null);
    }

    /**
     * 清空指定目录下的文件
     */
    public static boolean clearDirectory(String dir, FileFilter fileFilter) {
        return clearDirectory(new File(dir), fileFilter);
    }

    /**
     * 清空指定目录下的文件
     */
    public static boolean clearDirectory(File dir, FileFilter fileFilter) {
        // With no filter, subdirectories are deleted outright. With a filter, the filter is
        // applied at each level and matching subdirectories are cleared recursively but kept. The
        // first failed delete stops the walk and returns false, leaving earlier deletions done.
        if (!isDirectory(dir)) return false;

        File[] files = dir.listFiles(fileFilter);
        for (File file : files) {
            if (isFile(file) && !file.delete()) {
                return false;
            }

            if (isDirectory(file) && !(null == fileFilter ? deleteDirectory(file) : clearDirectory(file, fileFilter))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 删除目录及其操作文件
     */
    public static boolean deleteDirectory(String dir) {
        return deleteDirectory(new File(dir));
    }

    /**
     * 删除目录及其操作文件
     */
    public static boolean deleteDirectory(File dir) {
        // The directory is removed only after its contents were fully cleared.
        return clearDirectory(dir, null) && dir.delete();
    }

    /**
     * 读取私有文件内容
     */
    public static byte[] readPrivateFile(Context context, String file) {
        // The buffer is sized from available() and filled with a single read. An empty or missing
        // file returns null.
        try (FileInputStream is = context.openFileInput(file)) {
            if (is.available() <= 0) return null;

            byte[] buffer = new byte[is.available()];
            //从私有目录读取文件内容到缓冲区
            is.read(buffer);
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写入私有文件
     *
     * @param file 文件路径
     * @param data 数据
     */
    public static void writePrivateFile(Context context, String file, byte[] data) {
        // MODE_PRIVATE replaces any previous content. Errors are only printed, so the caller gets
        // no failure signal.
        try (FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE)) {
            fos.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化文件大小
     *
     * @param length 文件大小
     * @return 格式化后的大小
     */
    private static String formatSize(long length) {
        // The unit divisor is chosen by thresholds at 1024, 1024² and 1024³. For example, 2048
        // falls in the second band and is divided by 1024, giving 2.0.
        if (length < 0) {
            throw new RuntimeException("length shouldn't be less than zero!");
        }

        if (length < 1024) {
            return String.format(Locale.getDefault(), "", (double) length);
        } else if (length < 1024 * 1024) {
            return String.format(Locale.getDefault(), "", (double) length / 1024);
        } else if (length < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "", (double) length / (1024 * 1024));
        } else {
            return String.format(Locale.getDefault(), "", (double) length / (1024 * 1024 * 1024));
        }
    }

    /**
     * 流式复制
     *
     * @param oldFile 源文件
     * @param newFile 目标文件
     * @return 是否复制成功
     */
    private static boolean copyByStream(File oldFile, File newFile) {
        // Copies in 1 KB chunks; both streams are closed by try-with-resources.
        try (InputStream in = new FileInputStream(oldFile);
             OutputStream out = new FileOutputStream(newFile)) {

            byte buffer[] = new byte[1024];
            int len;

            while (-1 != (len = in.read(buffer))) {
                out.write(buffer, 0, len);
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通道复制
     *
     * @param oldFile 源文件
     * @param newFile 目标文件
     * @return 是否复制成功
     */
    private static boolean copyByChannel(File oldFile, File newFile) {
        FileChannel in = null;
        FileChannel out = null;

        try {
            in = new FileInputStream(oldFile).getChannel();
            out = new FileOutputStream(newFile).getChannel();

            // The whole source size is transferred in one transferFrom call starting at position
            // 0.
            out.transferFrom(in, 0, in.size());

            in.close();
            out.close();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A failure while closing returns false even if the transfer itself succeeded.
            try {
                if (null != in) in.close();
                if (null != out) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * 映射流复制
     *
     * @param oldFile 源文件
     * @param newFile 目标文件
     * @return 是否复制成功
     */
    private static boolean copyByMap(File oldFile, File newFile) {
        FileChannel in = null;
        FileChannel out = null;

        try {
            FileInputStream fis = new FileInputStream(oldFile);
            FileOutputStream fos = new FileOutputStream(newFile);
            in = fis.getChannel();//得到对应的文件通道
            out = fos.getChannel();//得到对应的文件通道
            // Maps the entire source read-only and writes it out with one write call; both
            // channels are closed in the finally block.
            MappedByteBuffer mappedByteBuffer = in.map(FileChannel.MapMode.READ_ONLY, 0, in.size());//将源文件映射到内存
            out.write(mappedByteBuffer);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != in) in.close();
                if (null != out) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * An empty name throws. The array is sized from available() and filled by one read. A read
     * returning -1, an IOException, or a failed close all yield null.
     */
    public static byte[] readAsset(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            throw new RuntimeException("file name is empty");
        }
        InputStream inputStream = null;
        byte[] bytes;
        try {
            inputStream = context.getAssets().open(fileName);
            bytes = new byte[inputStream.available()];
            if (inputStream.read(bytes) == -1) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                return null;
            }

        }
        return bytes;
    }


    /***
     * 功能：递归拷贝assets到指定目录，若存在文件，则覆盖
     *
     * @param dstFile      目标目录
     * @param assetsFandle assets中源目录或文件
     */
    public static boolean copyAssets(Context context, String assetsFandle, String dstFile) {

        // AssetManager.list returns an empty array for a plain file, so that case is copied byte
        // by byte and overwrites the target. A non-empty listing is treated as a directory: it is
        // created with mkdirs and recursed into. The first failing child stops the copy, and any
        // exception yields false.
        try {
            // 采用递归，判断assets中当前节点是否是一个文件,如果是,则将目标文件存储到本地即可
            String[] chiledFiles = context.getAssets().list(assetsFandle);

            if (chiledFiles.length <= 0) {
                try (InputStream fis = context.getAssets().open(assetsFandle);
                     FileOutputStream fos = new FileOutputStream(new File(dstFile))) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                    fos.flush();
                }
                return true;
            } else {// 如果是一个目录,在调用者传进的目的file下面创建相应的子目录
                File dstChiledFile = new File(dstFile);
                dstChiledFile.mkdirs();
                for (String chiledFile : chiledFiles) {
                    // Asset paths are always joined with "/", while the destination uses the
                    // platform separator.
                    if (!copyAssets(context, assetsFandle + "/" + chiledFile, dstFile + File.separator + chiledFile)) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
