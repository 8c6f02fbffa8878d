package com.fenvero.jsbridge;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps every script the app evaluates in a page (ShadowWebView keeps the last only). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

    private static final String FROM_NATIVE = "WebViewJavascriptBridge._handleMessageFromNative(";

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        SCRIPTS.add(script);
        super.evaluateJavascript(script, callback);
    }

    /** The bridge message a script hands the page, or null for any other script. */
    public static JSONObject message(String script) throws JSONException {
        return script.startsWith(FROM_NATIVE)
                ? new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 2)) : null;
    }

    /** Every bridge message the page got so far. */
    public static List<JSONObject> messagesToPage() throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        for (String script : SCRIPTS) {
            JSONObject message = message(script);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }
}
