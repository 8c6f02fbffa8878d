/*
 * Routes the text decoded by the inherited scanner screen. An empty result restarts the preview,
 * and every other result closes the screen after one action. Address codes, a code found after '?'
 * in a URL, and links with the app's own scheme are published as key and value JSON on
 * BUSINESS_QRCODE_RESULT. Other URLs open in a web view, and any remaining text is shown as a
 * toast.
 */
package com.fenvero.runonce.core.system.ui.activity;

import android.text.TextUtils;

import com.fenvero.runonce.core.R;
import com.fenvero.runonce.core.event.CoreSubject;
import com.fenvero.runonce.core.router.Router;
import com.callavex.base.arch.utils.StringUtils;
import com.callavex.base.arch.utils.ToastUtil;
import com.callavex.base.rxhttp.RxBus;
import com.qrcode.CaptureActivity;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> 描述：自定义的二维码扫码界面的前端逻辑处理类 </p>
 */
public class QRCodeScanActivity extends CaptureActivity {
    private static final String TAG = "dev";

    /**
     * True when the first character is 5, 6, C, D, S or Z, case-sensitive: "C123" passes, while
     * "c123" and "A1" fail; empty or null text fails before substring is reached.
     */
    private boolean checkCode(String qrCode) {
        if (TextUtils.isEmpty(qrCode)) return false;

        String[] prefix = new String[]{"5", "6", "C", "D", "S", "Z"};
        String tag = qrCode.substring(0, 1);

        return Arrays.asList(prefix).contains(tag);
    }

    @Override
    protected void handleResult(String result) {

        if (TextUtils.isEmpty(result)) {
            ToastUtil.showShort(this, R.string.scan_failed);
            // An empty scan keeps the screen open and scans again; it is the only case that does
            // not call finish.
            restartPreview();
        } else {
            if (result.startsWith("callavex://")) {
                // The longer prefix is checked first so that it maps to the key security; any
                // other link with the scheme gets customUrl.
                if (result.startsWith("callavex://baoan")) {
                    onResultQrCode(result, "security");
                } else {
                    onResultQrCode(result, "customUrl");
                }
            } else if (checkCode(result)) {
                // 地址码直接回传
                onResultQrCode(result);
            } else if (StringUtils.isValidUrl(result)) {
                // Only the text after the first '?' is tested: a URL ending in ?C100 publishes
                // C100, while a query that fails checkCode publishes nothing and the screen still
                // closes.
                if (result.indexOf("?") != -1) {
                    String tempResult = result.substring(result.indexOf("?") + 1);
                    if (checkCode(tempResult)) {
                        onResultQrCode(tempResult);
                    }
                } else {
                    Router.gotoCommonWebView(this, result);
                }
            } else {
                ToastUtil.showShort(this, result);
            }
            finish();
        }
    }

    // 不带key即为地址码场景
    public void onResultQrCode(String result) {
        // Publishes a JSON string on BUSINESS_QRCODE_RESULT, such as
        // {"key":"addressCode","value":"C123"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", "addressCode");
            jsonObject.put("value", result);
            RxBus.publish(CoreSubject.BUSINESS_QRCODE_RESULT, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same JSON shape as the one-argument form, but uses the caller's key.
     */
    public void onResultQrCode(String result, String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("value", result);
            RxBus.publish(CoreSubject.BUSINESS_QRCODE_RESULT, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
