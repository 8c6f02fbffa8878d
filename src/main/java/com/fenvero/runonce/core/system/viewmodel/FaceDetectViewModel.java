/*
 * Sends a face photo, with an ID number and name, to one of three comparison endpoints and turns
 * the reply into a toast event on the inherited VmEvent LiveData. Each comparison method shows a
 * loading indicator first and hides it in both the success and error callbacks. The plain
 * comparison picks its pass threshold from the configuration that the settings screen writes,
 * based on the age derived from the ID number. The encrypted variant builds its request body
 * inside a pool task, while the dated variant sends a plain bean. A deprecated image search posts
 * its matches to a separate LiveData.
 */
package com.fenvero.runonce.core.system.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.fenvero.runonce.core.CoreConstant;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.R;
import com.fenvero.runonce.core.event.CoreSubject;
import com.fenvero.runonce.core.http.HttpConstant;
import com.fenvero.runonce.core.http.HttpService;
import com.fenvero.runonce.core.jshandler.handler.JSEncryptHandler;
import com.fenvero.runonce.core.system.model.CompareResultBean;
import com.fenvero.runonce.core.system.model.http.api.BusinessApi;
import com.fenvero.runonce.core.system.model.http.bean.ImageIdentifyBean;
import com.fenvero.runonce.core.system.model.http.bean.ImageIdentifyResultBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareBean2;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareEncryptBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareForPublicSecurityBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareForPublicSecurityWithDateBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareResultBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareResultForPublicSecurityBean;
import com.fenvero.runonce.core.utils.Business;
import com.google.gson.Gson;
import com.callavex.base.arch.BaseViewModel;
import com.callavex.base.arch.event.VmEvent;
import com.callavex.base.rxhttp.RxBus;
import com.callavex.base.utils.ActivityUtils;
import com.callavex.base.utils.LogUtils;
import com.callavex.base.utils.ThreadPoolUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Every comparison outcome is posted as a VmEvent of type VM_EVENT_TYPE_TOAST with a Bundle keyed
 * by the EXTRA_ constants.
 * Only a success also publishes a CompareResultBean on RxBus code
 * BUSINESS_GENERATE_LIVENESS_PORTRAIT.
 */
public class FaceDetectViewModel extends BaseViewModel {
    /**
     * Bundle keys for the toast event; EXTRA_SCORE is set only when the plain comparison got a
     * non-empty score list, and EXTRA_CODE only on a failure of the encrypted comparison.
     */
    public static final String EXTRA_MSG = "msg";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_SCORE = "score";
    public static final String EXTRA_IS_SUCCESSFUL = "isSuccessful";

    /**
     * Prepended to the raw base64 for the plain comparison request and for each CompareResultBean;
     * the two public-security requests send the base64 without it.
     */
    public static final String BASE_64_PREFIX = "data:image/jpg;base64,";
    private static final String TAG = "lyy";
    /**
     * Latest image search result; it is updated from a background thread, so postValue is used.
     */
    private MutableLiveData<List<ImageIdentifyResultBean.PageBean.ItemBean>> mIdentifyResultLiveData = new MutableLiveData<>();

    public FaceDetectViewModel(@NonNull Application application) {
        super(application);
    }

    public void jsStep(int step) {
        // Forwards the step on RxBus code JS_STEP.
        RxBus.publish(CoreSubject.JS_STEP, step);
    }

    public MutableLiveData<List<ImageIdentifyResultBean.PageBean.ItemBean>> getIdentifyResultLiveData() {
        return mIdentifyResultLiveData;
    }

    /**
     * 识别图片
     * @param base64Str
     */
    @Deprecated
    public void identifyImage(String base64Str) {
        showLoading(R.string.id_card_image_identifying);
        ImageIdentifyBean bean = new ImageIdentifyBean();
        bean.setFile64(base64Str);
        // Asks for the first page with at most three items.
        bean.setPageNum("1");
        bean.setPageSize("3");

        HttpService.getApi(BusinessApi.class)
                .imageIdentify(bean)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ImageIdentifyResultBean>() {
                    @Override
                    public void accept(ImageIdentifyResultBean imageIdentifyResultBean) throws Exception {
                        LogUtils.d(TAG, "identifyImage accept: ");
                        hideLoading();
                        // A missing page or list posts an empty list, so observers always get a
                        // non-null list and can tell that the search has ended.
                        if (imageIdentifyResultBean.getPage() != null && imageIdentifyResultBean.getPage().getList() != null) {
                            LogUtils.d(TAG, "accept: " + imageIdentifyResultBean.getPage().getList().size());
                            mIdentifyResultLiveData.postValue(imageIdentifyResultBean.getPage().getList());
                        } else {
                            mIdentifyResultLiveData.postValue(new ArrayList<ImageIdentifyResultBean.PageBean.ItemBean>());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error only hides the loading state; the LiveData is left unchanged,
                        // so observers get no result for a failed call.
                        hideLoading();
                    }
                });
    }

    /**
     * 人像比对
     * @param base64Str
     */
    public void photoToCardCompare(String idCard, String name, String base64Str) {
        showLoading(R.string.id_card_image_identifying);
        // Read on each call, so a threshold changed in settings applies to the next comparison.
        final float THRESHOLD_COMMON = CoreModule.getInstance().getConfiguration().getFloat("photoCardThresholdCommon", 80f);


        int age = Business.getAgeByIDNumber(idCard);
        final float THRESHOLD;
        // Ages under 15 or over 60 use the special threshold (default 60) and the rest use the
        // common one (default 80): age 10 gives 60, age 30 gives 80, and ages 15 and 60 count as
        // common.
        if (age < 15 || age > 60) {
            THRESHOLD = CoreModule.getInstance().getConfiguration().getFloat("photoCardThresholdSpecial", 60f);
        } else {
            THRESHOLD = THRESHOLD_COMMON;
        }
        // The image gets the data-URI prefix in the request body; callers pass bare base64.
        HttpService.getApi(BusinessApi.class)
                .photoToCardCompare(
                        HttpConstant.getUrl(HttpConstant.PATH_PHOTO_CARD_COMPARE), CoreModule.getInstance().getToken(),
                        new Photo2CardCompareBean2(idCard, name, BASE_64_PREFIX + base64Str)
                )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Photo2CardCompareResultBean>() {
                    @Override
                    public void onNext(Photo2CardCompareResultBean photo2CardCompareResultBean) {
                        hideLoading();

                        LogUtils.d(TAG, "photoToCardCompare code: " + photo2CardCompareResultBean.getCode());
                        // A code other than 0, or a null result, goes to the last branch, which
                        // uses the server's reason as the message.
                        if (photo2CardCompareResultBean.getCode() == 0 && photo2CardCompareResultBean.getResult() != null) {
                            Photo2CardCompareResultBean.ResultBean resultBean = photo2CardCompareResultBean.getResult();
                            if (resultBean.getData() != null && !resultBean.getData().getResults().isEmpty()) {
                                // Each score is parsed as a float, and the loop stops at the first
                                // one that reaches THRESHOLD, so max is the largest score up to
                                // that point: with threshold 80 and scores 72.5, 85 and 90, the
                                // loop stops at 85, reports 85.0% and never reads 90.
                                float max = 0f;
                                boolean successful = false;
                                for (Photo2CardCompareResultBean.ResultBean.DataBean.ResultsBean resultsBean : resultBean.getData().getResults()) {
                                    float score = Float.parseFloat(resultsBean.getScore());
                                    if (max < score) {
                                        max = score;
                                    }
                                    if (score >= THRESHOLD) {
                                        successful = true;
                                        break;
                                    }
                                }

                                Bundle bundle = new Bundle();
                                // The similarity message is added whether or not the comparison
                                // passed.
                                String msg = "比对相似度：" + max + "%";
                                bundle.putString(EXTRA_SCORE, msg);
                                LogUtils.d(TAG, msg);
                                if (successful) {

                                    bundle.putBoolean(EXTRA_IS_SUCCESSFUL, true);
                                    bundle.putString(EXTRA_MSG, "身份验证成功");

                                    //post成功事件
                                    getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                                    // Published after the toast event is posted; the third
                                    // argument is the result's uuid.
                                    RxBus.publish(CoreSubject.BUSINESS_GENERATE_LIVENESS_PORTRAIT, new CompareResultBean(idCard,BASE_64_PREFIX+base64Str,resultBean.getUuid()));
                                } else {
                                    bundle.putBoolean(EXTRA_IS_SUCCESSFUL, false);
                                    bundle.putString(EXTRA_MSG, "身份验证失败");
                                    getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                                }
                            } else {
                                // Code 0 with no data, or with an empty score list, counts as a
                                // failure and carries no score.
                                Bundle bundle = new Bundle();
                                bundle.putBoolean(EXTRA_IS_SUCCESSFUL, false);
                                bundle.putString(EXTRA_MSG, "身份验证失败");
                                getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(EXTRA_IS_SUCCESSFUL, false);
                            String msg = photo2CardCompareResultBean.getReason();
                            // Only a null reason falls back to the default message; an empty
                            // reason is sent as it is, whereas the other two methods also replace
                            // empty reasons.
                            if(msg==null){
                                msg="身份验证失败";
                            }
                            bundle.putString(EXTRA_MSG, msg);
                            getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "FaceDetectViewModel-->" + e.toString());
                        // Any network or parsing failure leads to the same generic failure event,
                        // with no code or score.
                        hideLoading();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(EXTRA_IS_SUCCESSFUL, false);
                        bundle.putString(EXTRA_MSG, "身份验证失败");
                        getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * The envelope step and the request both run inside a task given to
     * ThreadPoolUtils.executeIoTask instead of on the caller's thread; the callbacks still arrive
     * on the main thread.
     */
    public void photoToCardComparePublicSecurity(String idCard, String name, String base64Str) {
        showLoading(R.string.id_card_image_identifying);
        ThreadPoolUtils.executeIoTask(new Runnable() {
            @Override
            public void run() {
                JSEncryptHandler jsEncryptHandler = new JSEncryptHandler();
                // The request fields are serialized to JSON with Gson and passed, together with
                // the current top activity, to the envelope handler; only the string it returns is
                // sent, wrapped in Photo2CardCompareEncryptBean.
                Photo2CardCompareForPublicSecurityBean bean = new Photo2CardCompareForPublicSecurityBean(idCard, name, base64Str, 1);
                String envelopeDataStr = new Gson().toJson(bean);
                String jd = jsEncryptHandler.onEnvelope(envelopeDataStr, ActivityUtils.getTopActivity());
                LogUtils.i(TAG, jd);

                HttpService.getApi(BusinessApi.class)
                        .photoToCardCompareForPublicSecurityEncrypt(
                                HttpConstant.getUrl(HttpConstant.PATH_PHOTO_CARD_COMPARE_PUBLIC_SECURITY_ENCRYPT), CoreModule.getInstance().getToken(),
                                new Photo2CardCompareEncryptBean(jd))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<Photo2CardCompareResultForPublicSecurityBean>() {
                            @Override
                            public void onNext(Photo2CardCompareResultForPublicSecurityBean photo2CardCompareResultForPublicSecurityBean) {
                                hideLoading();
                                LogUtils.d(TAG, "photoToCardComparePublicSecurity code: " + photo2CardCompareResultForPublicSecurityBean.getCode() + ",tag:" + photo2CardCompareResultForPublicSecurityBean.getTag());
                                // Success needs both code 0 and tag 1; code 0 with any other tag
                                // counts as a failure.
                                if (photo2CardCompareResultForPublicSecurityBean.getCode() == 0 && 1 == photo2CardCompareResultForPublicSecurityBean.getTag()) {
                                    //认证成功
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(EXTRA_IS_SUCCESSFUL, true);
                                    bundle.putString(EXTRA_MSG, "身份验证成功");
                                    getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                                    // The third argument is the reply's result field, not a uuid.
                                    RxBus.publish(CoreSubject.BUSINESS_GENERATE_LIVENESS_PORTRAIT, new CompareResultBean(idCard, BASE_64_PREFIX + base64Str, photo2CardCompareResultForPublicSecurityBean.getResult()));
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(EXTRA_IS_SUCCESSFUL, false);
                                    String msg = photo2CardCompareResultForPublicSecurityBean.getReason();
                                    // A null or empty reason falls back to the default message.
                                    if(TextUtils.isEmpty(msg)){
                                        msg = "身份验证失败";
                                    }
                                    // Code 37 replaces any reason with a fixed prompt to check the
                                    // name; every other code keeps the reason.
                                    if (37 == photo2CardCompareResultForPublicSecurityBean.getCode()) {
                                        bundle.putString(EXTRA_MSG, "身份验证失败，请检查姓名是否有误！");
                                    } else {
                                        bundle.putString(EXTRA_MSG, msg);
                                    }
                                    // Only this method puts the numeric code into the failure
                                    // bundle, so observers can branch on it.
                                    bundle.putInt(EXTRA_CODE, photo2CardCompareResultForPublicSecurityBean.getCode());
                                    getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.d(TAG, "FaceDetectViewModel-->" + e.toString());
                                hideLoading();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean(EXTRA_IS_SUCCESSFUL, false);
                                bundle.putString(EXTRA_MSG, "身份验证失败");
                                // Network and parsing errors give the generic failure event, with
                                // no EXTRA_CODE.
                                getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }


    /**
     * Uses the same reply rules as the encrypted variant, but sends the bean with the start and
     * end dates directly, and subscribes from the caller's thread.
     */
    public void photoToCardComparePublicSecurityWithDate(String idCard, String name, String base64Str, String startDate, String endDate) {
        showLoading(R.string.id_card_image_identifying);
        HttpService.getApi(BusinessApi.class)
                .photoToCardCompareForPublicSecurityWithDate(
                        HttpConstant.getUrl(HttpConstant.PATH_PHOTO_CARD_COMPARE_PUBLIC_SECURITY_WITH_DATE), CoreModule.getInstance().getToken(),
                        new Photo2CardCompareForPublicSecurityWithDateBean(idCard, name, base64Str, startDate, endDate))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Photo2CardCompareResultForPublicSecurityBean>() {
                    @Override
                    public void onNext(Photo2CardCompareResultForPublicSecurityBean photo2CardCompareResultForPublicSecurityBean) {
                        hideLoading();
                        LogUtils.d(TAG, "photoToCardComparePublicSecurity code: " + photo2CardCompareResultForPublicSecurityBean.getCode() + ",tag:" + photo2CardCompareResultForPublicSecurityBean.getTag());
                        // The success rule matches the encrypted variant: code 0 and tag 1.
                        if (photo2CardCompareResultForPublicSecurityBean.getCode() == 0 && 1 == photo2CardCompareResultForPublicSecurityBean.getTag()) {
                            //认证成功
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(EXTRA_IS_SUCCESSFUL, true);
                            bundle.putString(EXTRA_MSG, "身份验证成功");
                            getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                            RxBus.publish(CoreSubject.BUSINESS_GENERATE_LIVENESS_PORTRAIT, new CompareResultBean(idCard, BASE_64_PREFIX + base64Str, photo2CardCompareResultForPublicSecurityBean.getResult()));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(EXTRA_IS_SUCCESSFUL, false);
                            String msg = photo2CardCompareResultForPublicSecurityBean.getReason();
                            if(TextUtils.isEmpty(msg)){
                                msg = "身份验证失败";
                            }
                            if (37 == photo2CardCompareResultForPublicSecurityBean.getCode()) {
                                bundle.putString(EXTRA_MSG, "身份验证失败，请检查姓名是否有误！");
                            } else {
                                bundle.putString(EXTRA_MSG, msg);
                            }
                            // Unlike the encrypted variant, the failure bundle here carries no
                            // EXTRA_CODE.
                            getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "FaceDetectViewModel-->" + e.toString());
                        // Any error ends in the same generic failure event as in the other
                        // comparison methods.
                        hideLoading();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(EXTRA_IS_SUCCESSFUL, false);
                        bundle.putString(EXTRA_MSG, "身份验证失败");
                        getVmEvent().postValue(new VmEvent(CoreConstant.VM_EVENT_TYPE_TOAST, bundle));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
