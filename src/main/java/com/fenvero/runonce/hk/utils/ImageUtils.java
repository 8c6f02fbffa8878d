/*
 * Static helpers that turn a Bitmap into Base64 text, shrink a Bitmap by JPEG quality against a
 * byte limit or by decode sampling, and build an upright, small Bitmap from an NV21 camera frame.
 * Each shrinking path encodes the image to an in-memory JPEG and decodes a new Bitmap from those
 * bytes. Those paths recycle the input only when asked. The overloads without a recycle flag pass
 * false, so they leave the input usable. The camera path chains JPEG encoding,
 * compressBySampleSize and a rotation.
 */
package com.fenvero.runonce.hk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public final class ImageUtils {

    /**
     * Log tag used by the camera-frame conversion.
     */
    public static final String TAG = "lyy";

    /**
     * Bitmap转Base64字符串
     *
     * @param bitmap  原始图片
     * @param quality 原始图片的质量
     * @return Base64字符串, 错误情况下返回空(null)
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        // Stays null when bitmap is null or an IOException is thrown, so callers must handle a
        // null return.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT breaks long output into lines, so the returned text is
                // multi-line.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again has no effect on a ByteArrayOutputStream, so repeating it here does
            // not disturb the bytes already read.
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 采取按质量压缩（默认占用内存小于指定长度）
     *
     * @param original 原始图片
     * @param maxSize  压缩后最大内存（字节）
     * @return 压缩图片
     */
    public static Bitmap compressByQuality(Bitmap original, long maxSize) {
        return compressByQuality(original, maxSize, false);
    }

    /**
     * 获取是否为空位图
     *
     * @param original Bitmap
     * @return 是否为空
     */
    private static boolean isEmptyBitmap(Bitmap original) {
        // Zero-sized bitmaps count as empty, so the compress methods return null rather than
        // encode an image with no pixels.
        return original == null || original.getWidth() == 0 || original.getHeight() == 0;
    }

    /**
     * 采取按质量压缩（默认占用内存小于指定长度）
     *
     * @param original 原始图片
     * @param maxSize  压缩后最大内存（字节）
     * @param recycle  是否回收原始图片
     * @return 压缩图片
     */
    public static Bitmap compressByQuality(final Bitmap original, final long maxSize, final boolean recycle) {
        // A limit of zero or less can never be met, so null is returned before any encoding.
        if (isEmptyBitmap(original) || maxSize <= 0) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes;
        if (baos.size() <= maxSize) {
            //最高质量已满足大小要求，直接使用
            bytes = baos.toByteArray();
        } else {
            //按最低质量压缩，若仍不小于设置大小则直接使用
            baos.reset();
            // Quality 0 gives the smallest JPEG the encoder produces; if even that reaches
            // maxSize, nothing smaller exists and it is used as is.
            original.compress(Bitmap.CompressFormat.JPEG, 0, baos);
            if (baos.size() >= maxSize) {
                bytes = baos.toByteArray();
            } else {
                //二分法寻找最近质量
                int st = 0;
                int end = 100;
                int mid = 0;
                // Bisects quality 0..100 for the highest level whose output fits. For example,
                // with maxSize 50,000, if quality 50 gives 70,000 bytes, end becomes 49; if
                // quality 24 then gives 40,000, st becomes 25, and so on until st passes end. An
                // exact size match breaks out with that output already in the buffer.
                while (st <= end) {
                    mid = (st + end) / 2;
                    baos.reset();
                    original.compress(Bitmap.CompressFormat.JPEG, mid, baos);
                    long len = baos.size();
                    if (len == maxSize) {
                        break;
                    } else if (len > maxSize) {
                        end = mid - 1;
                    } else {
                        st = mid + 1;
                    }
                }
                // When the last step lowered end, the buffer holds output that was larger than
                // maxSize, so it is encoded again at end, the highest quality found below it. When
                // the last step raised st, the buffer already holds output below maxSize.
                if (end == mid - 1) {
                    baos.reset();
                    original.compress(Bitmap.CompressFormat.JPEG, end, baos);
                }
                bytes = baos.toByteArray();
            }
        }
        // Recycling waits until all encoding is done, because the original is read on every pass
        // of the search.
        if (recycle && !original.isRecycled()) {
            original.recycle();
        }
        // The result is decoded from the chosen JPEG, so it has no alpha channel, and maxSize
        // bounded only the encoded bytes, not the decoded Bitmap's memory.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 采取按采样率压缩
     *
     * @param original   原始图片
     * @param sampleSize 采样率为正数
     * @return 压缩图片
     */
    public static Bitmap compressBySampleSize(final Bitmap original, final int sampleSize) {
        return compressBySampleSize(original, sampleSize, false);
    }

    /**
     * 采取按采样率压缩
     *
     * @param original   原始图片
     * @param sampleSize 采样率为正数
     * @param recycle    是否回收原始图片
     * @return 压缩图片
     */
    public static Bitmap compressBySampleSize(final Bitmap original,
                                              final int sampleSize,
                                              final boolean recycle) {
        if (isEmptyBitmap(original)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder uses powers of two, rounding other values down, and treats values below 1 as
        // 1; a size of 4 gives about a quarter of each dimension.
        options.inSampleSize = sampleSize;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoding at full quality keeps the JPEG round trip's loss low before sampling reduces
        // the pixel count.
        original.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        if (recycle && !original.isRecycled()) {
            original.recycle();
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * 从相机视频流中获取图片
     *
     * @param data    相机视频流
     * @param width   相机预览宽度
     * @param height  相机预览高度
     * @param reverse 是否是前置摄像头  true:前置摄像头; false:后置摄像头
     * @return Bitmap
     */
    public static Bitmap getBitMapFromYUVData(byte[] data, int width, int height, boolean reverse) {
        // data must hold one NV21 frame of exactly width by height pixels.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 80, stream);

        byte[] tmp = stream.toByteArray();
        Bitmap tmpBitmap = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
        Log.d(TAG, "tmpBitmap byteCount--->" + tmpBitmap.getByteCount());
        int sampleSize = 8;
        // getByteCount is width*height*4 for the default ARGB_8888 decode, so the threshold is
        // 409,600 pixels. A 640x480 frame (1,228,800 bytes) takes sample 4 and becomes about
        // 160x120; a 1280x720 frame (3,686,400 bytes) takes sample 8 and becomes 160x90.
        if (tmpBitmap.getByteCount() < 640 * 640 * 4) {
            sampleSize = 4;
        }
        tmpBitmap = compressBySampleSize(tmpBitmap, sampleSize);
        Log.d(TAG, "tmpBitmap byteCount--->" + tmpBitmap.getByteCount());

        // Rotating by 90 degrees either way swaps width and height; the final copy converts to a
        // mutable RGB_565 bitmap at 2 bytes per pixel.
        Matrix matrix = new Matrix();
        matrix.reset();
        //explain:根据摄像头方向旋转图片角度，
        // 前置摄像头：顺时针旋转270度（逆时针旋转90度）
        if (reverse) {
            matrix.setRotate(-90);
        } else {
            matrix.setRotate(90);
        }
        // 后置摄像头：顺时针旋转90度
        return Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(),
                matrix, true)
                .copy(Bitmap.Config.RGB_565, true);
    }
}
