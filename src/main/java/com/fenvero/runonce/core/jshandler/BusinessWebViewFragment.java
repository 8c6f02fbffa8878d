/*
 * Web page screen that relays native results into the page through the JS bridge and settles back
 * presses with the page. initVariables observes each LiveData of its own BusinessViewModel. Step,
 * face, QR and payment results are sent to named page handlers as JSON or plain strings,
 * localStorage pairs are written by script, and a traffic URL opens a new BusinessWebViewActivity.
 * A back press asks the page first. The screen closes only after two presses within two seconds,
 * each answered "false" by the page.
 */
package com.fenvero.runonce.core.jshandler;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.BuildConfig;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.R;
import com.fenvero.runonce.core.system.model.CompareResultBean;
import com.fenvero.runonce.core.system.model.http.bean.Photo2CardCompareResultForPublicSecurityBean;
import com.fenvero.runonce.wxapi.WXPayResultBean;
import com.google.gson.Gson;
import com.callavex.base.arch.CommonWebViewFragment;
import com.callavex.base.arch.utils.ToastUtil;
import com.callavex.base.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessWebViewFragment extends CommonWebViewFragment<BusinessViewModel> {

    private static final String TAG = "BusinessWebViewFragment";

    /**
     * Time of the last exit hint; it starts at zero, so the first "false" answer always shows the
     * hint rather than closing.
     */
    private long mExitTime;

    /**
     * The bundle becomes the fragment arguments unchanged; gotoTrafficH5Page fills it with the
     * url, the title and the bar flags when it opens a new screen.
     */
    public static BusinessWebViewFragment newInstance(Bundle args) {
        BusinessWebViewFragment fragment = new BusinessWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();

        // Each step number is wrapped in JSStepBean, serialised by Gson and sent to the page's
        // stepJs handler; the reply is only logged.
        getViewModel().jsStep().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                LogUtils.d(TAG, "stepJs called: ");
                mWebView.callHandler(JSHandlerConstant.STEP_JS, new Gson().toJson(new JSStepBean(integer)), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtils.d(TAG, "stepJs onCallBack: " + data);
                    }
                });
            }
        });

        getViewModel().getJsLocalStorageLiveData().observe(this, new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(@Nullable Pair<String, String> stringStringPair) {
                LogUtils.d(TAG, "localStorage called: ");
                // key 和 value 转为转义后的 JS 字符串字面量
                String key = JSONObject.quote(String.valueOf(stringStringPair.first));
                // String.valueOf turns a null side into the text null, so Pair(null, "x") runs
                // setItem("null","x").
                String value = JSONObject.quote(String.valueOf(stringStringPair.second));
                // evaluateJavascript exists from KitKat; older versions run the same statement
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript("window.localStorage.setItem(" + key + "," + value + ");", null);
                } else {
                    mWebView.loadUrl("javascript:localStorage.setItem(" + key + "," + value + ");");
                }
            }
        });

        getViewModel().getLivenessPortraitBase64LiveData().observe(this, new Observer<CompareResultBean>() {
            @Override
            public void onChanged(@Nullable CompareResultBean s) {
                //idcard 返回的身份证号
                //livePortraitBase64 活体图片 base64
                //uuid
                JSONObject livePortraitJSONObject = new JSONObject();
                try {
                    // These keys are what the page's handler receives, so they must stay in step
                    // with the page script.
                    livePortraitJSONObject.put("idcard", s.getIdcard());
                    livePortraitJSONObject.put("livePortraitBase64", s.getBase64());
                    livePortraitJSONObject.put("uuid", s.getUuid());
                    LogUtils.d(TAG, "livePortraitBase64: " + livePortraitJSONObject.toString());
                    mWebView.callHandler(JSHandlerConstant.LIVE_PORTRAIT_BASE64, livePortraitJSONObject.toString(), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            LogUtils.d(TAG, "livePortraitBase64Js onCallBack: " + data);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        getViewModel().getCompareFailLiveData().observe(this, new Observer<Photo2CardCompareResultForPublicSecurityBean>() {
            @Override
            public void onChanged(@Nullable Photo2CardCompareResultForPublicSecurityBean s) {
                LogUtils.d(TAG, "compareFail: " + new Gson().toJson(s));
                // Gson serialises the whole bean, so the page sees its field names as JSON keys.
                mWebView.callHandler(JSHandlerConstant.FACE_COMPARE_FAIL, new Gson().toJson(s), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtils.d(TAG, "compareFail onCallBack: " + data);
                    }
                });
            }
        });

        getViewModel().getQrCodeResultLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                LogUtils.d(TAG, "qrCodeResult: " + s);
                // The scanned text is passed raw, not wrapped in JSON.
                mWebView.callHandler(JSHandlerConstant.QR_CODE_RESULT, s, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtils.d(TAG, "qrCodeResult onCallBack: " + data);
                    }
                });
            }
        });

        getViewModel().getTrafficUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String url) {
                LogUtils.d(TAG, "getTrafficUrlLiveData: " + url);
                // Opens a new screen rather than loading the URL in this WebView, so the current
                // page stays behind it.
                gotoTrafficH5Page(url);
            }
        });

        getViewModel().getWXPayResultLiveData().observe(this, new Observer<WXPayResultBean>() {
            @Override
            public void onChanged(@Nullable WXPayResultBean wxPayResultBean) {
                LogUtils.d(TAG, "getWXPayResultLiveData: " + wxPayResultBean.toString());
                try {
                    JSONObject resultJSONObject = new JSONObject();
                    // Only code and msg from the bean are sent to the page.
                    resultJSONObject.put("code", wxPayResultBean.getCode());
                    resultJSONObject.put("msg", wxPayResultBean.getMsg());
                    mWebView.callHandler(JSHandlerConstant.WX_APY_RESULT, resultJSONObject.toString(), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            LogUtils.d(TAG, "WXPayResult onCallBack: " + data);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Launches another BusinessWebViewActivity, which builds a fresh fragment and ViewModel from
     * these extras; the title comes from CoreModule's traffic product name.
     */
    private void gotoTrafficH5Page(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("show_top_bar", true);
        args.putBoolean("show_progress_bar", true);
        args.putBoolean("show_back", true);
        args.putString("title", CoreModule.getInstance().getTrafficProductName());
        Intent intent = new Intent(getContext(), BusinessWebViewActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    protected BusinessViewModel createViewModel() {
        // Scoped to this fragment, so each open page gets its own BusinessViewModel and so its own
        // RxBus subscriptions.
        return ViewModelProviders.of(this).get(BusinessViewModel.class);
    }

    /**
     * Always returns true, so the system never handles back here, even with no WebView; the
     * decision comes later in the bridge callback. Step -1 asks the page, and only the exact reply
     * "false" leads to the exit check; any other reply, or an empty one, does nothing. Example:
     * with mExitTime 0, a press at 10000 ms shows the hint and stores 10000; a press at 11500 ms
     * differs by 1500, not over 2000, so the activity finishes.
     */
    @Override
    public boolean interceptBackPressed() {
        if (mWebView != null) {
            mWebView.callHandler(JSHandlerConstant.STEP_JS, new Gson().toJson(new JSStepBean(-1)), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    LogUtils.d(TAG, "BusinessWebViewFragment onCallBack: " + data);
                    if (TextUtils.isEmpty(data)) return;
                    if (data.equals("false")) {
                        if ((System.currentTimeMillis() - mExitTime) > 2000) {
                            Application app = CoreModule.getInstance().getApplication();
                            ToastUtil.showLong(app, app.getString(R.string.exit_tip));
                            mExitTime = System.currentTimeMillis();
                        } else {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * Writes the app's version code into the page's localStorage as AppVersionCode; the number
     * needs no escaping, unlike the pairs from the ViewModel.
     */
    @Override
    protected void initWindowInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript("window.localStorage.setItem('AppVersionCode','" + BuildConfig.VERSION_CODE + "');", null);
        } else {
            mWebView.loadUrl("javascript:localStorage.setItem('AppVersionCode','" + BuildConfig.VERSION_CODE + "');");
        }
    }
}
