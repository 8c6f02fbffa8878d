/*
 * Exchanges JSON messages between native code and the page in both directions. A call carries
 * handlerName, data and, when an answer is wanted, a callbackId; an answer carries responseId and
 * responseData. The page's messages are fetched as one array. Answers are matched to the native
 * callbacks pending in mCallbacks, and calls go to the handler registered under their name or else
 * to the default handler. Outgoing messages wait in mStartupMessages from page start until the
 * page has finished and the script has been injected. The package-private page hooks and
 * handleBridgeUrl are the entry points for the client set in init.
 */
package com.fenvero.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with a JS bridge. The page's script (assets/WebViewJavascriptBridge.js, injected when a page
 * has loaded) queues its messages and signals through the bridge's own URL scheme; the bridge then
 * fetches the queue. Native messages go to the page through evaluateJavascript on the main thread,
 * and wait while no page script is there.
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    static final String SCHEME = "fvbridge://";
    /**
     * The only bridge URL acted on; any other URL of the scheme is logged and dropped.
     */
    static final String QUEUE_SIGNAL = SCHEME + "__queue__/";
    static final String SCRIPT_ASSET = "WebViewJavascriptBridge.js";
    static final String JS_FETCH_QUEUE = "WebViewJavascriptBridge._fetchQueue();";
    /**
     * %s receives the message's JSON text, which is already a valid script object literal, so it
     * goes in without quoting.
     */
    static final String JS_FROM_NATIVE = "WebViewJavascriptBridge._handleMessageFromNative(%s);";

    /**
     * Message keys shared with the page script; they must match the names that script uses.
     */
    private static final String HANDLER_NAME = "handlerName";
    private static final String DATA = "data";
    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One handler per name; registering a name again replaces the old handler.
     */
    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    /**
     * Native calls waiting for an answer, keyed by callbackId. The first answer removes the entry,
     * so a repeated answer is dropped.
     */
    private final Map<String, CallBackFunction> mCallbacks = new HashMap<>();
    /**
     * Used for page calls whose name has no registered handler; setting it to null makes such
     * calls be ignored.
     */
    private BridgeHandler mDefaultHandler = new DefaultHandler();
    // Messages for the page while it has no bridge script; null once the script is in.
    private List<JSONObject> mStartupMessages = new ArrayList<>();
    /**
     * Counter behind the callback ids; it is only changed on the main thread.
     */
    private long mUniqueId;
    /**
     * Holds the script text after the first successful read of the asset; it stays null after a
     * failure, so the next page tries again.
     */
    private String mScript;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Both the injected script and the evaluateJavascript calls need JavaScript turned on.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored, leaving any handler already under that name in place.
        if (handler != null) {
            mHandlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the handler the page registered under handlerName; its answer goes to callBack.
     */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callBack) {
        // Callable from any thread; the message is built and the callback stored on the main
        // thread, where the other shared state is also used.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                JSONObject message = new JSONObject();
                try {
                    message.put(HANDLER_NAME, handlerName);
                    message.put(DATA, data);
                    if (callBack != null) {
                        // The counter keeps ids unique even within one millisecond, so the first
                        // call made at time t gets native_1_t.
                        String callbackId = "native_" + (++mUniqueId) + "_" + System.currentTimeMillis();
                        mCallbacks.put(callbackId, callBack);
                        message.put(CALLBACK_ID, callbackId);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "callHandler: " + handlerName, e);
                    return;
                }
                queueMessage(message);
            }
        });
    }

    // A new page has no bridge script until it has loaded.
    void onBridgePageStarted() {
        // An existing buffer is kept, so messages queued before the first page, or between two
        // starts, are not lost; otherwise outgoing messages start waiting again from now on.
        if (mStartupMessages == null) {
            mStartupMessages = new ArrayList<>();
        }
    }

    void onBridgePageFinished() {
        String script = loadScript();
        if (script != null) {
            // The script goes in before the buffered messages, so the page's bridge object exists
            // when they arrive; without the asset, the messages are still sent.
            evaluateJavascript(script, null);
        }
        List<JSONObject> messages = mStartupMessages;
        // Clearing the buffer before sending switches queueMessage to direct dispatch.
        mStartupMessages = null;
        if (messages != null) {
            for (JSONObject message : messages) {
                dispatchMessage(message);
            }
        }
    }

    // A URL of the bridge's scheme: the page has queued messages, fetch them.
    void handleBridgeUrl(String url) {
        if (!url.startsWith(QUEUE_SIGNAL)) {
            Log.w(TAG, "unknown bridge url: " + url);
            return;
        }
        // The page's queue comes back through the callback as the JSON text of the script's
        // result.
        evaluateJavascript(JS_FETCH_QUEUE, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handleQueue(value);
            }
        });
    }

    private void handleQueue(String queueJson) {
        // Anything other than a JSON array, such as the text null, is ignored.
        if (queueJson == null || !queueJson.startsWith("[")) {
            return;
        }
        try {
            JSONArray messages = new JSONArray(queueJson);
            for (int i = 0; i < messages.length(); i++) {
                // A message that is not an object throws out of the loop, so the messages after it
                // are skipped while those before it have already been handled.
                handleMessageFromPage(messages.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad message queue: " + queueJson, e);
        }
    }

    private void handleMessageFromPage(JSONObject message) {
        String responseId = optString(message, RESPONSE_ID);
        // A responseId marks the page's answer to a native call rather than a new call.
        if (responseId != null) {
            CallBackFunction callBack = mCallbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(optString(message, RESPONSE_DATA));
            }
            return;
        }
        // Without a callbackId the page wants no answer, and the response function does nothing.
        final String callbackId = optString(message, CALLBACK_ID);
        CallBackFunction responseFunction = new CallBackFunction() {
            @Override
            public void onCallBack(final String data) {
                if (callbackId == null) {
                    return;
                }
                // Handlers may answer from any thread; the page is reached from the main one.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject response = new JSONObject();
                        try {
                            response.put(RESPONSE_ID, callbackId);
                            response.put(RESPONSE_DATA, data);
                        } catch (JSONException e) {
                            return;
                        }
                        queueMessage(response);
                    }
                });
            }
        };
        // A missing handlerName becomes a null key, which finds no handler in the map and so falls
        // to the default.
        BridgeHandler handler = mHandlers.get(optString(message, HANDLER_NAME));
        if (handler == null) {
            handler = mDefaultHandler;
        }
        if (handler != null) {
            String data = optString(message, DATA);
            // Handlers always get text: absent or null data arrives as an empty string.
            handler.handle(data == null ? "" : data, responseFunction);
        }
    }

    private void queueMessage(JSONObject message) {
        // While a buffer exists, between page start and page finish, messages are held in order;
        // otherwise they are sent at once.
        if (mStartupMessages != null) {
            mStartupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        evaluateJavascript(String.format(JS_FROM_NATIVE, message.toString()), null);
    }

    private void runOnMain(Runnable runnable) {
        // Running inline on the main thread keeps the caller's message order; from any other
        // thread the runnable is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private static String optString(JSONObject message, String name) {
        // A missing key and a JSON null both give null; other values are turned into text, so the
        // number 5 becomes the string 5.
        return message.isNull(name) ? null : message.optString(name);
    }

    private String loadScript() {
        if (mScript == null) {
            try (InputStream in = getContext().getAssets().open(SCRIPT_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The asset is read whole and decoded as UTF-8.
                mScript = out.toString("UTF-8");
            } catch (IOException e) {
                Log.e(TAG, "no bridge script", e);
            }
        }
        return mScript;
    }
}
