/*
 * Tests BridgeWebView against Robolectric's shadow web view. The test calls the installed web view
 * client's callbacks directly, reads the last script the bridge evaluated, and answers the queue
 * fetch through that evaluation's callback. A page call carries handlerName, data and callbackId;
 * an answer carries responseId and responseData. Handlers registered by name receive page calls,
 * and callHandler sends native calls, which are held until a page has finished loading.
 */
package com.fenvero.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the bridge as its page script does: the script loads the bridge URL to signal, the bridge
 * fetches the queue by script, and native messages arrive as _handleMessageFromNative(...) calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

    /**
     * Prefix of the script that delivers one message to the page; the message JSON sits between it
     * and the closing ");".
     */
    private static final String FROM_NATIVE = "WebViewJavascriptBridge._handleMessageFromNative(";

    private BridgeWebView webView;
    private ShadowWebView shadow;
    /**
     * The client BridgeWebView installed on itself; its callbacks are how the test plays a page
     * loading and signalling.
     */
    private WebViewClient client;

    @Before
    public void setUp() {
        webView = new BridgeWebView(RuntimeEnvironment.getApplication());
        shadow = shadowOf(webView);
        client = shadow.getWebViewClient();
    }

    // What the page script does to send its queued messages (JSON array) to the app.
    private void pageSends(String queueJson) {
        // Loading the queue URL must be intercepted (true) and answered by evaluating _fetchQueue;
        // the queue then arrives as that evaluation's result.
        assertTrue(client.shouldOverrideUrlLoading(webView, "fvbridge://__queue__/"));
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadow.getLastEvaluatedJavascript());
        ValueCallback<String> fetch = shadow.getLastEvaluatedJavascriptCallback();
        // Handing the JSON array to the callback plays the page's return value; in the first test
        // the handler's effect and its answer are visible right after this call, with no looper
        // idling.
        fetch.onReceiveValue(queueJson);
    }

    // The message the app last handed the page.
    private JSONObject lastMessageToPage() throws Exception {
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(FROM_NATIVE) && js.endsWith(");"));
        // Drops the prefix and the last two characters ");" to leave the message JSON.
        return new JSONObject(js.substring(FROM_NATIVE.length(), js.length() - 2));
    }

    @Test
    public void pageMessageReachesItsHandlerAndTheAnswerItsCallback() throws Exception {
        final List<String> received = new ArrayList<>();
        webView.registerHandler("echo", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                received.add(data);
                function.onCallBack("echo:" + data);
            }
        });
        // Finishing a page injects the bridge script; messages to the page are held before that,
        // so each test finishes a page first.
        client.onPageFinished(webView, "https://page.example/");

        pageSends("[{\"handlerName\":\"echo\",\"data\":\"{\\\"a\\\":1}\",\"callbackId\":\"js_1_5\"}]");
        assertEquals("{\"a\":1}", received.get(0));
        JSONObject answer = lastMessageToPage();
        assertEquals("js_1_5", answer.getString("responseId"));
        // The data field was itself a JSON string and reaches the handler unparsed as {"a":1};
        // responseData is the handler's string verbatim, "echo:" followed by that data.
        assertEquals("echo:{\"a\":1}", answer.getString("responseData"));

        // an unregistered name goes to the default handler, which still answers
        pageSends("[{\"handlerName\":\"nobody\",\"data\":\"x\",\"callbackId\":\"js_2_5\"}]");
        assertEquals("js_2_5", lastMessageToPage().getString("responseId"));

        // without a callback id nothing goes back
        pageSends("[{\"handlerName\":\"echo\",\"data\":\"quiet\"}]");
        assertEquals("quiet", received.get(1));
        // The last script is still the fetch, so nothing was evaluated for the message that had no
        // callbackId.
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void answerFromAnotherThreadReachesThePageOnTheMainThread() throws Exception {
        // Keeps the worker threads so the test can join them before checking.
        final List<Thread> workers = new ArrayList<>();
        webView.registerHandler("slow", new BridgeHandler() {
            @Override
            public void handle(final String data, final CallBackFunction function) {
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        function.onCallBack("done " + data);
                    }
                });
                workers.add(worker);
                worker.start();
            }
        });
        client.onPageFinished(webView, "https://page.example/");

        pageSends("[{\"handlerName\":\"slow\",\"data\":\"7\",\"callbackId\":\"js_3_5\"}]");
        // Joining ensures onCallBack has already run on the worker before the checks below.
        workers.get(0).join();
        // nothing touches the web view from the worker
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadow.getLastEvaluatedJavascript());
        // Running the main looper's queued work delivers the answer that was posted from the
        // worker.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = lastMessageToPage();
        assertEquals("js_3_5", answer.getString("responseId"));
        assertEquals("done 7", answer.getString("responseData"));
    }

    @Test
    public void callHandlerWaitsForThePageAndThePageAnswerReachesTheCallback() throws Exception {
        final List<String> answers = new ArrayList<>();
        webView.callHandler("stepJs", "{\"step\":1}", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                answers.add(data);
            }
        });
        // Null shows that callHandler evaluated nothing while no page had loaded.
        assertNull(shadow.getLastEvaluatedJavascript());

        client.onPageFinished(webView, "https://page.example/");
        // Finishing the page delivers the held call, which is then the last script; it carries a
        // callbackId made on the native side.
        JSONObject call = lastMessageToPage();
        assertEquals("stepJs", call.getString("handlerName"));
        assertEquals("{\"step\":1}", call.getString("data"));

        // The page answers with that native callbackId as responseId, which routes responseData
        // "false" to the callback given to callHandler.
        pageSends("[{\"responseId\":\"" + call.getString("callbackId") + "\",\"responseData\":\"false\"}]");
        assertEquals("[false]", answers.toString());

        // a new page has no bridge script until it has loaded; no messages are lost meanwhile
        client.onPageStarted(webView, "https://page.example/next", null);
        webView.callHandler("qrCodeResult", "{}", null);
        // The last script is still the earlier fetch, so the call was held rather than sent to the
        // loading page.
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadow.getLastEvaluatedJavascript());
        client.onPageFinished(webView, "https://page.example/next");
        // Finishing the new page flushes the held call.
        assertEquals("qrCodeResult", lastMessageToPage().getString("handlerName"));
    }

    @Test
    public void injectedScriptSpeaksTheBridgeProtocol() {
        // With no call held, the injected script is the last one evaluated; the checks look for
        // the queue URL and the entry points the native side calls.
        client.onPageFinished(webView, "https://page.example/");
        String script = shadow.getLastEvaluatedJavascript();
        assertTrue(script.contains("'fvbridge://__queue__/'"));
        assertTrue(script.contains("_fetchQueue: fetchQueue"));
        assertTrue(script.contains("_handleMessageFromNative: handleMessageFromNative"));
        assertTrue(script.contains("responseId: message.callbackId"));
    }
}
