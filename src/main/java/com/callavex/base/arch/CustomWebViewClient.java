/*
 * Extends the JS-bridge web client so that each page URL is URL-decoded as UTF-8 before the
 * bridge's onPageStarted handling sees it. It also holds host constants, of which RUN_ONCE_HOST
 * decides which HTTP errors show the fragment's error view.
 */
package com.callavex.base.arch;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.fenvero.jsbridge.BridgeWebView;
import com.fenvero.jsbridge.BridgeWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CustomWebViewClient extends BridgeWebViewClient {

    public static final boolean IS_OFFLINE_PAGE = false;

    public static final String RUN_ONCE_HOST = "https://affairs.example/Affairs";
    public static final String RUN_ONCE_TEST_HOST = "https://affairs.example/Affairs/test";

    private static final String TAG = "lyy";

    private static final String ANDROID_ASSET = "file:////android_asset";

    private static final String HOST_194 = "http://192.168.106.194:8080";

    public CustomWebViewClient(BridgeWebView webView) {
        super(webView);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        try {
            // For example, "a%20b+c" becomes "a b c"; if the encoding were unsupported, the URL
            // would be passed on unchanged.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        super.onPageStarted(webView, url, bitmap);
    }
}
