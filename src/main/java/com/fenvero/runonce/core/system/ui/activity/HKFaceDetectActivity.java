/*
 * Runs one face check. After camera and storage permissions are granted, a liveness screen returns
 * a Base64 face photo. The photo is either compared with the ID card through FaceDetectViewModel
 * or, when the photoCard setting is off, reported as a simulated success. Results come back as
 * VmEvent bundles on the view model's LiveData, and handlePhoto2CardResult shows them. Success
 * clears the persisted faceCompareFailTimes counter and closes with step 1, while failures count
 * up in that counter until the third one closes the screen. Back, an empty photo or missing extras
 * also close it with step -1.
 */
package com.fenvero.runonce.core.system.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvero.runonce.core.CoreConstant;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.R;
import com.fenvero.runonce.core.R2;
import com.fenvero.runonce.core.event.CoreSubject;
import com.fenvero.runonce.core.system.model.CompareResultBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareResultForPublicSecurityBean;
import com.fenvero.runonce.core.system.viewmodel.FaceDetectViewModel;
import com.fenvero.runonce.hk.HKLivenessActivity;
import com.callavex.base.arch.VmBaseActivity;
import com.callavex.base.arch.event.VmEvent;
import com.callavex.base.rxhttp.RxBus;
import com.callavex.base.utils.ImageUtils;
import com.callavex.base.utils.LogUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

public class HKFaceDetectActivity extends VmBaseActivity<FaceDetectViewModel> {
    /**
     * Keys for the Intent extras read in initVariables; whether the start date is present decides
     * which comparison call is made.
     */
    public static final String EXTRA_ID_CARD = "idcard";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_START_DATE = "idCardStartDate";
    public static final String EXTRA_END_DATE = "idCardEndDate";
    public static final String EXTRA_IS_LOGIN = "isLogin";

    private MediaPlayer mMediaPlayer = null;
    private static final String TAG = "dev";
    private String mName;
    private String mIdcard;
    private String mStartDate;
    private String mEndDate;

    @BindView(R2.id.ll_content)
    LinearLayout mContentLl;
    @BindView(R2.id.iv_status)
    ImageView mStatusIv;
    @BindView(R2.id.tv_result)
    TextView mResultTv;
    @BindView(R2.id.avatar)
    ImageView mAvatarIv;
    @BindView(R2.id.tv_score)
    TextView mScoreTv;
    @BindView(R2.id.btn_next)
    Button mNextBtn;
    @BindView(R2.id.btn_restart)
    Button mRestartBtn;
    @BindView(R2.id.iv_foreground)
    ImageView mForegoundIv;

    /**
     * Read from configuration with a default of true; false skips the server comparison and hides
     * the avatar.
     */
    private boolean mPhotoCard;
    /**
     * When true, failures are shown but never counted and never close the screen.
     */
    private boolean mIsLogin;

    @Override
    protected void initVariables() {
        // Without extras there is no card to compare, so step -1 is sent and the screen closes
        // before any field or observer is set up.
        if (getIntent().getExtras() == null) {
            getViewModel().jsStep(-1);
            finish();
            return;
        }
        mIdcard = getIntent().getExtras().getString(EXTRA_ID_CARD);
        mName = getIntent().getExtras().getString(EXTRA_NAME);
        mStartDate = getIntent().getExtras().getString(EXTRA_START_DATE);
        mEndDate = getIntent().getExtras().getString(EXTRA_END_DATE);
        mPhotoCard = CoreModule.getInstance().getConfiguration().getBoolean("photoCard", true);
        mIsLogin = getIntent().getExtras().getBoolean(EXTRA_IS_LOGIN, false);

        // 观察ViewModel中的结果并更新UI显示
        getViewModel().getVmEvent().observe(this, new Observer<VmEvent>() {
            @Override
            public void onChanged(@Nullable VmEvent vmEvent) {
                Bundle bundle = vmEvent.getData();
                // Every VmEvent is treated as a comparison result whatever its code, including the
                // VM_EVENT_TYPE_TOAST event posted by simulateCompareSuccess.
                handlePhoto2CardResult(bundle);
            }
        });
    }

    /**
     * A missing isSuccessful key reads as false, so a bundle without it is shown as a failure; an
     * empty msg falls back to a fixed failure text.
     */
    private void handlePhoto2CardResult(Bundle bundle) {
        boolean isSuccessful = bundle.getBoolean("isSuccessful");
        LogUtils.d(TAG, "handlePhoto2CardResult: " + isSuccessful);
        String score = bundle.getString("score");
        mScoreTv.setText(score);
        mStatusIv.setImageResource(isSuccessful ? R.drawable.result_success : R.drawable.result_failure);
        mResultTv.setText(!TextUtils.isEmpty(bundle.getString("msg")) ? bundle.getString("msg") : "身份验证失败");
        mResultTv.setTextColor(isSuccessful ? getResources().getColor(R.color.face_detect_success) : getResources().getColor(R.color.face_detect_failure));

        // Hides the detecting overlay that setDetectForeground showed before the request was sent.
        mForegoundIv.setVisibility(View.GONE);
        mScoreTv.setVisibility(View.VISIBLE);

        // On success the counter is cleared and performClick runs onViewClicked at once, which
        // sends step 1 and finishes, so the success view is shown only briefly.
        if (isSuccessful) {
            CoreModule.getInstance().getConfiguration().putInt("faceCompareFailTimes", 0, true);
            mNextBtn.setVisibility(View.VISIBLE);
            mNextBtn.performClick();
            mRestartBtn.setVisibility(View.GONE);
        } else {
            handleFailResult(bundle);
        }
    }

    private void handleFailResult(Bundle bundle) {
        // Login checks return here, so they neither count the failure nor close the screen.
        if (mIsLogin) return;

        // The counter persists in configuration across attempts. Counts 0 and 1 only increment.
        // The third consecutive failure (count 2) publishes the result on
        // BUSINESS_FACE_COMPARE_FAIL, resets the count, publishes -1 on JS_STEP and closes. A
        // success or leaving the check also resets it.
        int times = CoreModule.getInstance().getConfiguration().getInt("faceCompareFailTimes", 0);
        if (times < 2) {
            CoreModule.getInstance().getConfiguration().putInt("faceCompareFailTimes", times + 1, true);
        } else {
            // The failure bean carries the bundle's code, which is 0 if absent, and its msg as the
            // reason, for listeners of BUSINESS_FACE_COMPARE_FAIL.
            Photo2CardCompareResultForPublicSecurityBean photo2CardCompareResultForPublicSecurityBean = new Photo2CardCompareResultForPublicSecurityBean();
            photo2CardCompareResultForPublicSecurityBean.setCode(bundle.getInt("code"));
            photo2CardCompareResultForPublicSecurityBean.setReason(bundle.getString("msg"));
            RxBus.publish(CoreSubject.BUSINESS_FACE_COMPARE_FAIL, photo2CardCompareResultForPublicSecurityBean);

            CoreModule.getInstance().getConfiguration().putInt("faceCompareFailTimes", 0, true);
            RxBus.publish(CoreSubject.JS_STEP, -1);
            finish();
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_result);
        ButterKnife.bind(this);

        // Relies on initVariables having already set mPhotoCard; an unset boolean field is false
        // and would hide the avatar.
        if (mPhotoCard) {
            mAvatarIv.setVisibility(View.VISIBLE);
        } else {
            mAvatarIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        // request emits one boolean that is true only if both permissions are granted; the
        // subscription is kept so that onDestroy can dispose it.
        disposable = new RxPermissions(this).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}).subscribe(granted -> {
            if (granted) {
                // The dialog cannot be cancelled, so liveness starts only through its confirm
                // button.
                new QMUIDialog.MessageDialogBuilder(this)
                        .setTitle("提示")
                        .setMessage("即将开始刷脸验证，请确保周围光线充足。")
                        .addAction("确定", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                startActivityForResult(new Intent(HKFaceDetectActivity.this, HKLivenessActivity.class), PAGE_INTO_LIVENESS);
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                // On refusal only a notice is shown; nothing asks for the permissions again and
                // the screen stays open.
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("无法获取存储权限或相机权限，请前往手机设置->应用程序，授权此应用后继续办理！")
                        .setPositiveButton("确定", null).show();
            }
        });
    }

    @Override
    protected FaceDetectViewModel createViewModel() {
        return new ViewModelProvider(this).get(FaceDetectViewModel.class);
    }

    /**
     * 活体检测页面返回后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled liveness screen, is ignored and this screen stays
        // in its current state.
        if (requestCode == PAGE_INTO_LIVENESS && resultCode == RESULT_OK) {
            // 返回图片
            Log.i(TAG, "liveness SDK finish onActivityResult");
            String imgBase64String = data.getStringExtra("img");
            if (TextUtils.isEmpty(imgBase64String)) {
                // 获取为空直接返回上一页面
                CoreModule.getInstance().getConfiguration().putInt("faceCompareFailTimes", 0, true);
                getViewModel().jsStep(-1);
                finish();
            } else {
                handleResult(imgBase64String);
            }
        }
    }

    // 处理活体检测返回的人脸信息
    private void handleResult(String imgBase64String) {
        // The avatar is set from the photo before any comparison, so the captured face is visible
        // while the result is pending.
        mAvatarIv.setImageBitmap(ImageUtils.base64ToBitmap(imgBase64String));

        if (!mPhotoCard) {
            simulateCompareSuccess(imgBase64String);
        } else {
            // With no start date the plain public-security call is made; otherwise both dates go
            // to the dated call, and mEndDate is passed as read from the extras even if it is
            // null.
            if (TextUtils.isEmpty(mStartDate)) {
                // 公安接口比对
                setDetectForeground();
                getViewModel().photoToCardComparePublicSecurity(mIdcard, mName, imgBase64String);
            } else {
                // 有效时间的版本
                setDetectForeground();
                getViewModel().photoToCardComparePublicSecurityWithDate(mIdcard, mName, imgBase64String, mStartDate, mEndDate);
            }
        }
    }

    /**
     * 模拟比对成功
     */
    private void simulateCompareSuccess(String imgBase64String) {
        // Uses the same bundle keys as a real result, so the observer takes the success path: the
        // counter is reset, the next button is clicked, step 1 is sent and the screen finishes.
        Bundle bundle = new Bundle();
        bundle.putString("score", "比对相似度：100%");
        bundle.putBoolean("isSuccessful", true);
        bundle.putString("msg", "身份验证成功");
        // postValue hands the event to the main thread for later, so the portrait below is
        // published before the observer runs and finishes the activity.
        getViewModel().getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));

        // Publishes the photo on BUSINESS_GENERATE_LIVENESS_PORTRAIT as "data:image/jpg;base64,"
        // followed by the Base64 text.
        RxBus.publish(CoreSubject.BUSINESS_GENERATE_LIVENESS_PORTRAIT, new CompareResultBean(mIdcard, "data:image/jpg;base64," + imgBase64String, "123456789"));
    }

    /**
     * Shows the overlay that handlePhoto2CardResult hides when the result arrives.
     */
    private void setDetectForeground() {
        mForegoundIv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Handles both buttons; the next button is also clicked from code after a success.
     */
    @OnClick({R2.id.btn_next, R2.id.btn_restart})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.btn_next) {
            getViewModel().jsStep(1);
            finish();
        } else if (id == R.id.btn_restart) {
            // Restart returns the result area to the detecting state and hides the next button and
            // the score before launching liveness again; the new photo comes back through
            // onActivityResult.
            mResultTv.setText(getString(R.string.id_card_image_identifying));
            mResultTv.setTextColor(getResources().getColor(R.color.face_detect_text_color));
            mStatusIv.setImageResource(R.drawable.result_detecting);
            mNextBtn.setVisibility(View.GONE);
            mRestartBtn.setVisibility(View.VISIBLE);
            mScoreTv.setVisibility(View.INVISIBLE);

            startActivityForResult(new Intent(HKFaceDetectActivity.this, HKLivenessActivity.class), PAGE_INTO_LIVENESS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        // Disposing stops a permission callback that is still pending from opening a dialog on a
        // destroyed activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private Disposable disposable;
    /**
     * Request code matched in onActivityResult. The RxBus event JS_STEP (also 100) is a separate
     * number space.
     */
    private static final int PAGE_INTO_LIVENESS = 100;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The counter is cleared so that a later check starts again from zero failures.
        CoreModule.getInstance().getConfiguration().putInt("faceCompareFailTimes", 0, true);
        // Publishing -1 on JS_STEP tells the listener the check was abandoned, the same signal sent
        // after the third failure.
        RxBus.publish(CoreSubject.JS_STEP, -1);
    }

}
