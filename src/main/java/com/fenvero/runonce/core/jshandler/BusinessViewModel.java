/*
 * Turns core-module RxBus events into LiveData that the web fragment observes, and runs the
 * traffic gateway request. The constructor subscribes once per event code and casts each payload
 * to that code's type. Most payloads are handed on with postValue, localStorage pairs are set one
 * by one on the main thread, and a traffic event starts genTrafficUrl. That method calls the
 * gateway, decodes the Base64 JSON reply, signs the access code and posts the finished redirect
 * URL. The pending request is kept in a CompositeDisposable that onCleared clears.
 */
package com.fenvero.runonce.core.jshandler;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.fenvero.runonce.core.R;
import com.fenvero.runonce.core.event.CoreSubject;
import com.fenvero.runonce.core.http.HttpService;
import com.fenvero.runonce.core.jshandler.model.TrafficDecodeBean;
import com.fenvero.runonce.core.jshandler.model.http.api.TrafficApi;
import com.fenvero.runonce.core.jshandler.model.http.api.TrafficRequestBean;
import com.fenvero.runonce.core.jshandler.model.http.api.TrafficResponseBean;
import com.fenvero.runonce.core.system.model.CompareResultBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareResultForPublicSecurityBean;
import com.fenvero.runonce.core.traffic.Base64Util;
import com.fenvero.runonce.core.traffic.RSATool;
import com.fenvero.runonce.core.traffic.SimulateAccess;
import com.fenvero.runonce.core.traffic.TrafficBean;
import com.fenvero.runonce.wxapi.WXPayResultBean;
import com.google.gson.Gson;
import com.callavex.base.arch.BaseViewModel;
import com.callavex.base.rxhttp.RxBus;
import com.callavex.base.utils.LogUtils;
import com.callavex.base.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;

public class BusinessViewModel extends BaseViewModel {

    private static final String TAG = "dbg";

    /**
     * postValue is used because RxBus consumers may run off the main thread. If several values are
     * posted before the main thread runs, observers see only the last one; so the localStorage items,
     * which the page sends several at a time, are each set on the main thread in turn.
     */
    private MutableLiveData<Integer> jsStepLiveData = new MutableLiveData<>();
    private MutableLiveData<Pair<String, String>> jsLocalStorageLiveData = new MutableLiveData<>();
    private MutableLiveData<CompareResultBean> livenessPortraitBase64LiveData = new MutableLiveData<>();
    private MutableLiveData<Photo2CardCompareResultForPublicSecurityBean> compareFailLiveData = new MutableLiveData<>();
    private MutableLiveData<String> qrCodeResultLiveData = new MutableLiveData<>();
    private MutableLiveData<String> trafficUrlLiveData = new MutableLiveData<>();
    private MutableLiveData<WXPayResultBean> wxPayResultLiveData = new MutableLiveData<>();
    /**
     * Holds only the gateway requests from genTrafficUrl; the RxBus subscriptions are keyed to
     * this ViewModel instead and are not added here.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BusinessViewModel(@NonNull Application application) {
        super(application);

        // Each publisher must post exactly the payload type cast below, or the consumer throws
        // ClassCastException.
        RxBus.subscribe(CoreSubject.JS_STEP, this, new Consumer<Object>() {
            @Override
            public void accept(Object integer) throws Exception {
                jsStepLiveData.postValue((Integer) integer);
            }
        });

        RxBus.subscribe(CoreSubject.LOCAL_STORAGE, this, new Consumer<Object>() {
            @Override
            public void accept(final Object stringStringPair) throws Exception {
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        jsLocalStorageLiveData.setValue((Pair<String, String>) stringStringPair);
                    }
                });
            }
        });

        RxBus.subscribe(CoreSubject.BUSINESS_GENERATE_LIVENESS_PORTRAIT, this, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                livenessPortraitBase64LiveData.postValue((CompareResultBean) o);
            }
        });

        RxBus.subscribe(CoreSubject.BUSINESS_FACE_COMPARE_FAIL, this, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                LogUtils.d(TAG, "subscribe BUSINESS_FACE_COMPARE_FAIL");
                compareFailLiveData.postValue((Photo2CardCompareResultForPublicSecurityBean) o);
            }
        });

        RxBus.subscribe(CoreSubject.BUSINESS_QRCODE_RESULT, this, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                qrCodeResultLiveData.postValue((String) o);
            }
        });

        RxBus.subscribe(CoreSubject.BUSINESS_GOTO_TRAFFIC, this, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                // Posts nothing itself; a URL reaches trafficUrlLiveData only after the gateway
                // reply in genTrafficUrl succeeds.
                genTrafficUrl((TrafficBean) o);
            }
        });

        RxBus.subscribe(CoreSubject.WX_PAY_RESULT, this, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                wxPayResultLiveData.postValue((WXPayResultBean) o);
            }
        });
    }

    public MutableLiveData<Integer> jsStep() {
        return jsStepLiveData;
    }

    public MutableLiveData<Pair<String, String>> getJsLocalStorageLiveData() {
        return jsLocalStorageLiveData;
    }

    public MutableLiveData<CompareResultBean> getLivenessPortraitBase64LiveData() {
        return livenessPortraitBase64LiveData;
    }

    public MutableLiveData<Photo2CardCompareResultForPublicSecurityBean> getCompareFailLiveData() {
        return compareFailLiveData;
    }

    public MutableLiveData<String> getQrCodeResultLiveData() {
        return qrCodeResultLiveData;
    }

    public MutableLiveData<String> getTrafficUrlLiveData() {
        return trafficUrlLiveData;
    }

    public MutableLiveData<WXPayResultBean> getWXPayResultLiveData() {
        return wxPayResultLiveData;
    }

    /**
     * Exchanges the traffic data for a signed redirect URL. Every failure path ends in a toast and
     * posts no URL: a build or setup error is caught at the bottom, a network error goes to
     * onError, a non-SUCCESS code shows the server's message, and a missing data block or a
     * signing error shows the generic jump-error text.
     */
    private void genTrafficUrl(TrafficBean trafficBean) {
        try {
            // Built before showLoading, so if building the request throws, the outer catch shows
            // its toast with no loading indicator left open.
            TrafficRequestBean trafficRequestBean = SimulateAccess.genRequestParam(trafficBean);
            showLoading(R.string.page_jumping);
            // The call runs on a new thread and its callbacks run on the main thread, where the
            // toasts and loading calls below are made.
            disposables.add(HttpService.getApi(TrafficApi.class).gateWay(SimulateAccess.URL, trafficRequestBean).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<TrafficResponseBean>() {
                @Override
                public void onNext(TrafficResponseBean trafficResponseBean) {
                    // Loading is hidden before any parsing, so every branch below, including the
                    // early return, leaves no indicator showing.
                    hideLoading();
                    String base64String = trafficResponseBean.getResponse();
                    LogUtils.d(TAG, base64String);
                    Gson gson = new Gson();
                    // The response field is Base64 text of a JSON object; the decoded bytes become
                    // a String in the platform default charset before Gson maps them to
                    // TrafficDecodeBean.
                    TrafficDecodeBean decodeBean = gson.fromJson(new String(Base64Util.decode(base64String)), TrafficDecodeBean.class);
                    // Constant first, so a null code takes the else branch rather than throwing;
                    // the match is exact and case-sensitive, so "success" also fails.
                    if ("SUCCESS".equals(decodeBean.getCode())) {
                        TrafficDecodeBean.DataBean dataBean = decodeBean.getData();
                        if (dataBean == null) {
                            ToastUtils.showShort(R.string.page_jumping_error_tip);
                            return;
                        }
                        String accessCode = dataBean.getAccessCode();
                        try {
                            // Only the access code is signed, with the private key from
                            // SimulateAccess and the text read as UTF-8; any exception from
                            // signing or encoding lands in the catch below.
                            String sign = RSATool.signWithSHA256(accessCode, SimulateAccess.PRIVATE_KEY, "utf-8");
                            String url = dataBean.getRedirectUrl();
                            // The signature is appended with '&', so it joins a query string the
                            // redirect URL already carries; URL-encoding turns characters such as
                            // '+', '/' and '=' into %2B, %2F and %3D so they survive as one
                            // parameter value.
                            url += "&sign=" + URLEncoder.encode(sign);
                            LogUtils.d(TAG, url);
                            trafficUrlLiveData.postValue(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort(R.string.page_jumping_error_tip);
                        }
                    } else {
                        // The server's own message is shown as is.
                        ToastUtils.showShort(decodeBean.getMessage());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    LogUtils.d(TAG, "BusinessViewModel-->" + e.toString());
                    hideLoading();
                    ToastUtils.showShort(R.string.page_jumping_error_tip);
                }

                @Override
                public void onComplete() {

                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(R.string.page_jumping_error_tip);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // 页面已离开：未完成的网关请求不再回调
        disposables.clear();
    }
}
