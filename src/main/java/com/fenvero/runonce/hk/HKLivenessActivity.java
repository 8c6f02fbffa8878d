/*
 * Runs a camera liveness check and returns the captured face as a Base64 image string. The
 * lifecycle-bound CameraView hands each frame to handleLiveness. The first frame creates and
 * initializes the LivenessSDK with that frame's size. Later frames reach getLivenessData only
 * after init returned 1; a failed init is retried after 3 seconds. A success callback with
 * confidence at least 0.90 finishes with RESULT_OK and the image under KEY_IMG. Fail callbacks
 * show a guidance text. A static main-thread Handler drives the animated dots and the retry, and
 * onDestroy clears it and releases the SDK.
 */
package com.fenvero.runonce.hk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvero.runonce.hk.utils.ImageUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;

import hik.business.facedetectsdk.service.Impl.LivenessCallback;
import hik.business.facedetectsdk.service.Impl.LivenessSDK;

public class HKLivenessActivity extends AppCompatActivity {

    private CameraView mCameraView;
    private LivenessSDK mLivenessSDK;
    /**
     * Counts dot-animation ticks; its remainder modulo 3 picks the TIP entry shown.
     */
    private int mCount;

    private TextView mTipDotView;

    /**
     * Last initSDK return value; only INIT_RESULT_SUCCESS lets frames through to detection.
     */
    private int mInitResult;

    private TextView mTipErrorTv;

    private static final int INIT_RESULT_SUCCESS = 1;

    /**
     * True while a delayed init retry is pending, so frames arriving during the wait do not queue
     * more retries.
     */
    private boolean mIsIniting;

    private Animation mTop2Bottom;

    private ImageView mScanIv;

    private static final String TAG = "liveness";

    /**
     * Set once a result is sent, so success callbacks that still arrive afterwards do not send a
     * second result.
     */
    private boolean mResultReturned;

    /**
     * Static, so it outlives any single activity; onDestroy must clear it to stop the
     * self-reposting tasks.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final String[] TIP = {".", "..", "..."};

    /**
     * The success path compares the SDK's confidence against this value, so 0.85 is rejected and
     * 0.93 accepted.
     */
    private static final float THRESHOLD_LIVENESS = 0.90f;
    public static final String KEY_IMG = "img";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hkliveness);
        initView();
    }

    private void initView() {
        mCameraView = findViewById(R.id.cameraView);
        // Binding to the activity lifecycle lets the view open and close the camera with the
        // activity.
        mCameraView.setLifecycleOwner(this);
        mCameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(@NonNull Frame frame) {
                if (frame != null) {
                    handleLiveness(frame);
                }
            }
        });
        initScanAnimation();

        mTipDotView = findViewById(R.id.tv_tip_dot);
        mTipErrorTv = findViewById(R.id.tv_tip_error_text);

        showTip();
    }

    private void initScanAnimation() {
        // Moves the scan line from the top of its parent (0) to the bottom (1), with no horizontal
        // movement.
        mTop2Bottom = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f
        );

        mTop2Bottom.setRepeatMode(Animation.RESTART);
        mTop2Bottom.setInterpolator(new LinearInterpolator());
        mTop2Bottom.setDuration(3000);

        mTop2Bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting in onAnimationEnd is what makes the sweep loop continuously.
                mScanIv.startAnimation(mTop2Bottom);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // mScanIv must be assigned before the first start, because the end listener uses it to
        // restart.
        mScanIv = findViewById(R.id.scan_line);
        mScanIv.startAnimation(mTop2Bottom);
    }

    private void showTip() {
        // Reposts itself every 500 ms, so the dots cycle through one, two and three (count 0, 1,
        // 2, then 3 wraps back to one) until onDestroy removes the pending task.
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTipDotView.setText(TIP[mCount % 3]);
                mCount++;
                showTip();
            }
        }, 500);
    }


    private void handleLiveness(Frame frame) {
        final int width;
        final int height;
        frame.getRotation();
        final Size frameSize = frame.getSize();
        width = frameSize.getWidth();
        height = frameSize.getHeight();
        // The width and height of this first frame are captured into the callback and used for
        // every later success conversion.
        if (mLivenessSDK == null) {
            mLivenessSDK = new LivenessSDK(new LivenessCallback() {
                @Override
                public void success(float realLiveConf, byte[] picArr) {
                    onLivenessDetectSuccess(realLiveConf, picArr, width, height);
                }

                @Override
                public void fail(int code) {
                    Log.i(TAG, "LivenessSDK fail callback-->" + code);
                    // Callbacks may arrive off the UI thread, so the view update is posted to it.
                    runOnUiThread(() -> toastTip(code));
                }
            }, 90, width, height);

            // A return of 1 means success; any other value routes later frames to the retry
            // branch.
            mInitResult = mLivenessSDK.initSDK(this);

            Log.i(TAG, "liveness SDK init-->" + mInitResult);
        } else {

            // Frames arriving while the SDK is not initialized are dropped, not queued.
            if (mInitResult != INIT_RESULT_SUCCESS) {
                // 初始化失败时延迟重试，避免重复发起
                if (!mIsIniting) {
                    // Set before posting and cleared inside the runnable, so at most one retry is
                    // pending at any time.
                    mIsIniting = true;
                    HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInitResult = mLivenessSDK.initSDK(HKLivenessActivity.this);
                            Log.i(TAG, "liveness SDK init-->" + mInitResult);
                            mIsIniting = false;
                        }
                    }, 3000);
                }
            } else {
                Log.i(TAG, "liveness SDK getLivenessData");
                // Only an initialized SDK receives frame data; results come back through the
                // callbacks created above.
                mLivenessSDK.getLivenessData(frame.getData());
            }
        }
    }


    private void onLivenessDetectSuccess(float realLiveConf, byte[] picArr, int width, int height) {
        Log.i(TAG, "liveness SDK success,realLiveConf-->" + realLiveConf);
        // Both a low score and a result already sent end here; the negated comparison also rejects
        // a NaN confidence.
        if (!(realLiveConf >= THRESHOLD_LIVENESS) || mResultReturned) {
            runOnUiThread(() -> mTipErrorTv.setText("检测分数低，请适当调整姿势。"));
            return;
        }
        Log.i(TAG, "liveness SDK finish,picArr length-->" + picArr.length);
        // Converts the SDK's YUV picture using the first frame's dimensions before compressing it
        // to Base64 at quality 80.
        Bitmap bitmap = ImageUtils.getBitMapFromYUVData(picArr, width, height, true);

        String picBase64 = ImageUtils.bitmapToBase64(bitmap, 80);
        Log.i(TAG, "liveness SDK finish,base64 length-->" + picBase64.length());

        Intent intent = new Intent();
        intent.putExtra(KEY_IMG, picBase64);
        setResult(RESULT_OK, intent);
        // Marked before finish so any further success callbacks return early.
        mResultReturned = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback on the shared handler, stopping the dot loop
        // and any pending init retry.
        HANDLER.removeCallbacksAndMessages(null);
        if (mLivenessSDK != null) {
            mLivenessSDK.destroySDK();
        }
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, with an empty image string, so callers must check for an
        // empty KEY_IMG to detect cancellation.
        Intent intent = new Intent();
        intent.putExtra(KEY_IMG, "");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 错误信息枚举
     * tip = sdk调用返回的错误原因。
     *
     * @param code 错误码
     */
    private void toastTip(int code) {
        // Runs on the UI thread through runOnUiThread in the fail callback, so it may set the text
        // view directly.
        String tip = "";
        // Codes not listed leave tip empty, and the message view keeps its current text.
        switch (code) {
        /* SDK 初始化失败 */
            case -2044715008:
                tip = "初始化失败，请返回上一步后重新检测。";
                break;
        /*检测失败原因*/
            case -2147483603:
                tip = "未检测到人脸。";
                break;
            case -2147483602:
                tip = "人像质量太低。";
                break;
        /* 引导信息 五官 */
            case 50001:
                tip = "请保持五官完整。";
                break;
        /* 引导信息 景深 */
            case 50002:
                tip = "请稍微靠近摄像头。";
                break;
            case 50003:
                tip = "请稍微远离摄像头。";
                break;
        /* 引导信息 姿态角 */
            case 50004:
                tip = "请不要低头或者抬头。";
                break;
            case 50005:
                tip = "请不要左右歪头。";
                break;
            case 50006:
                tip = "请正面朝向相机。";
                break;
        /* 引导信息 光照 */
            case 50007:
                tip = "场景过亮。";
                break;
            case 50008:
                tip = "场景过暗。";
                break;
        /*人脸检测*/
            case 50009:
                tip = "请勿遮挡面部。";
                break;
            case 50010:
                tip = "请勿晃动手机或者清理前置清洁前置摄像头。";
                break;
        /*光线检测*/
            case 50011:
                tip = "场景光线差。";
                break;
        }
        if (!tip.isEmpty()) {
            Log.d(TAG, tip);
            mTipErrorTv.setText(tip);
        }
    }
}
