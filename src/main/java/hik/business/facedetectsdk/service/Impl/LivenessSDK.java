/*
 * Wraps one FaceDetect instance for liveness checks on camera frames of a fixed size. initSDK
 * loads the detector with the angle, size and thread count held by this object. getLivenessData
 * passes each frame to FaceDetect.getModelData with the same angle and size, and forwards its
 * success or failure to the LivenessCallback. destroySDK releases the detector.
 */
package hik.business.facedetectsdk.service.Impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import hik.business.facedetectsdk.FaceDetect;
import hik.business.facedetectsdk.utils.FileUtils2;

import java.io.ByteArrayOutputStream;

public class LivenessSDK {
    /**
     * May be null, since both forwarding methods check it first, in which case results are
     * dropped.
     */
    private LivenessCallback livenessCallback;
    private FaceDetect faceDetect = new FaceDetect();
    private int angle;
    private int maxWidth;
    private int maxHeight;
    /**
     * Read only by initSDK; the four-argument constructor sets it to 2.
     */
    private int armThreadNum;
    private int count = 0;

    public LivenessSDK(LivenessCallback livenessCallback, int angle, int maxWidth, int maxHeight, int armThreadNum) {
        this.livenessCallback = livenessCallback;
        this.angle = angle;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        this.armThreadNum = armThreadNum;
    }

    public LivenessSDK(LivenessCallback livenessCallback, int angle, int maxWidth, int maxHeight){
        // Same as the full constructor with armThreadNum 2.
        this(livenessCallback,angle,maxWidth,maxHeight,2);
    }

    /**
     * data must be an NV21 frame of maxWidth by maxHeight, because both the YuvImage and
     * getModelData read it with those dimensions.
     */
    public void getLivenessData(byte[] data){
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, this.maxWidth, this.maxHeight, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, this.maxWidth, this.maxHeight), 95, stream);
        Bitmap bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
        FileUtils2.bitmapToYuv420(bitmap);

        // The raw NV21 bytes in data go to the detector, together with the angle given at
        // construction.
        faceDetect.getModelData(data, angle, this.maxWidth, this.maxHeight, new FaceDetect.ResultCallback() {
                @Override
                public void success(final float liveConf, final byte[] frame) {
                    if(livenessCallback != null){
                        livenessCallback.success(liveConf, frame);
                    }
                }

                @Override
                public void fail(final int failCode) {
                    if(livenessCallback != null){
                        livenessCallback.fail(failCode);
                    }
                }
            },
        true, 0);

        count = count + 1;
    }

    public int initSDK(Context context) {
        // Returns FaceDetect's init status unchanged, and uses the same angle and size that later
        // frames are read with.
        return faceDetect.init(context, angle, maxWidth, maxHeight, armThreadNum);
    }

    public void destroySDK(){
        faceDetect.release();
    }
}
