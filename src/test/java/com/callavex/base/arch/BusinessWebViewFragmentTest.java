/*
 * Exercises BusinessWebViewFragment inside HostActivity under Robolectric with the
 * RecordingWebView shadow. The test plays the page by calling the fragment's WebViewClient and
 * WebChromeClient directly and by feeding queue JSON to the last evaluated-script callback. setUp
 * clears the static SCRIPTS list, which outlives a test, and builds the activity with the page
 * URL; tearDown runs pause, stop and destroy. Tests cover a bridge round trip to a registered
 * handler, a missing URL or WebView, load errors, RxBus results published while the fragment is
 * removed, the file chooser, back-key handling and the loading dialog.
 */
package com.callavex.base.arch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.fenvero.jsbridge.RecordingWebView;
import com.callavex.base.arch.backkeyhandler.BackHandlerHelper;
import com.callavex.base.rxhttp.RxBus;
import com.fenvero.jsbridge.BridgeHandler;
import com.fenvero.jsbridge.CallBackFunction;
import com.fenvero.runonce.core.jshandler.BusinessWebViewFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The web page fragment hosted as MainActivity hosts it: handlers registered before the fragment is
 * added, the fragment removed when the activity stops. The page is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class BusinessWebViewFragmentTest {

    /**
     * The URL is passed through the intent, compared with the last loaded URL, and reused for
     * onPageFinished and error requests.
     */
    private static final String URL = "https://page.example/index.html#/Home";


    /**
     * Builds the fragment only on the first createFragment call; later calls return the same
     * instance. After a restart the fragment added again still has its arguments and echo handler.
     */
    public static class HostActivity extends SingleFragmentActivity {
        BusinessWebViewFragment fragment;
        /**
         * Records each message's data as the echo handler receives it.
         */
        final List<String> echoed = new ArrayList<>();

        @Override
        public Fragment createFragment() {
            if (fragment == null) {
                Bundle bundle = new Bundle();
                // The url extra is passed through as is; without it the fragment gets null and the
                // activity finishes.
                bundle.putString("url", getIntent().getStringExtra("url"));
                bundle.putBoolean("show_top_bar", false);
                // The noBrowser extra selects the fragment whose inflation fails.
                fragment = getIntent().hasExtra("noBrowser") ? new NoBrowserFragment() : new BusinessWebViewFragment();
                fragment.setArguments(bundle);
                fragment.registerHandler("echo", new BridgeHandler() {
                    @Override
                    public void handle(String data, CallBackFunction function) {
                        echoed.add(data);
                        // Answers through the bridge callback, which the page receives as
                        // responseData.
                        function.onCallBack("echo:" + data);
                    }
                });
            }
            return fragment;
        }

        @Override
        protected void onStop() {
            // commitNow removes the fragment synchronously, so isAdded is already false when stop
            // returns, as the resume test checks.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            super.onStop();
        }
    }

    // A phone without a WebView provider: inflating the page's layout throws.
    public static class NoBrowserFragment extends BusinessWebViewFragment {
        @Override
        public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
            // A cloned inflater receives the factory, because an inflater accepts only one factory
            // and the base one may already have it.
            LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState).cloneInContext(requireContext());
            inflater.setFactory2(new LayoutInflater.Factory2() {
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    // Any tag ending in WebView throws, while returning null for every other tag
                    // lets normal inflation build it.
                    if (name.endsWith("WebView")) {
                        throw new IllegalStateException("no WebView provider");
                    }
                    return null;
                }

                // The older factory entry point delegates with no parent, so both paths apply the
                // same rule.
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return onCreateView(null, name, context, attrs);
                }
            });
            return inflater;
        }
    }

    private ActivityController<HostActivity> controller;
    private HostActivity activity;

    @Before
    public void setUp() {
        RecordingWebView.SCRIPTS.clear();
        // setup runs create, start and resume, so the fragment's view and web view exist when each
        // test begins.
        controller = Robolectric.buildActivity(HostActivity.class, new Intent().putExtra("url", URL)).setup();
        activity = controller.get();
    }

    // ends the view model's RxBus subscriptions, as leaving the app does
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private WebView webView() {
        // The web view is looked up inside the fragment's own view.
        return activity.fragment.getView().findViewById(R.id.web_view);
    }

    private WebViewClient client() {
        // The shadow returns the client the fragment installed, so each call goes through the
        // fragment's handling.
        return shadowOf(webView()).getWebViewClient();
    }

    private JSONObject lastMessageToPage() throws Exception {
        // Returns the newest message sent to the page; it throws if nothing has been sent.
        List<JSONObject> messages = RecordingWebView.messagesToPage();
        return messages.get(messages.size() - 1);
    }

    // The page script's send: signal through the bridge URL, then hand over the queue when fetched.
    private void pageSends(String queueJson) {
        // A true result means the fragment intercepted the bridge URL instead of loading it, and
        // that handling evaluated the script whose callback is fed here.
        assertTrue(client().shouldOverrideUrlLoading(webView(), "fvbridge://__queue__/"));
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue(queueJson);
    }

    /**
     * Only the URL and the main-frame flag carry test values; the other members return fixed
     * defaults.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static WebResourceError error(final int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "error " + code; }
        };
    }

    @Test
    public void pageMessageReachesTheRegisteredHandlerThroughTheFragmentsClient() throws Exception {
        // The fragment loaded the URL it was given in its arguments.
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
        client().onPageFinished(webView(), URL);
        // A finished page load injects this exact localStorage script, as recorded by the shadow.
        assertTrue(RecordingWebView.SCRIPTS.contains("window.localStorage.setItem('AppVersionCode','10505');"));

        // A queue holding one message with callbackId js_1_1. The handler sees "hello", and the
        // answer carries that id as responseId with the handler's reply.
        pageSends("[{\"handlerName\":\"echo\",\"data\":\"hello\",\"callbackId\":\"js_1_1\"}]");
        assertEquals("[hello]", activity.echoed.toString());
        JSONObject answer = lastMessageToPage();
        assertEquals("js_1_1", answer.getString("responseId"));
        assertEquals("echo:hello", answer.getString("responseData"));
    }

    @Test
    public void withoutAUrlThePageCloses() {
        // No url extra was given, so the activity finishes during setup.
        ActivityController<HostActivity> empty = Robolectric.buildActivity(HostActivity.class).setup();
        assertTrue(empty.get().isFinishing());
        empty.pause().stop().destroy();
    }

    @Test
    public void withoutABrowserThePageSaysSoAndTheScreenLives() {
        ActivityController<HostActivity> none = Robolectric.buildActivity(HostActivity.class,
                new Intent().putExtra("url", URL).putExtra("noBrowser", true)).setup();
        // Inflation threw, so the fragment has no view, yet the activity was built and the latest
        // dialog shows the expected text.
        assertNull(none.get().fragment.getView());
        assertTrue(textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请确认您的手机上安装有浏览器"));
        none.pause().stop().destroy();
    }

    @Test
    public void failedLoadShowsTheErrorPageAndRefreshReloads() {
        View root = activity.fragment.getView();
        View content = root.findViewById(R.id.ll_content);
        View errorPage = root.findViewById(R.id.fl_network_error);
        // Another page is loaded first, so the refresh below has to return to URL and not to the
        // last loaded address.
        webView().loadUrl("https://page.example/elsewhere");

        // ERROR_BAD_URL leaves the error page hidden, while ERROR_HOST_LOOKUP shows it and hides
        // the content.
        client().onReceivedError(webView(), request(URL), error(WebViewClient.ERROR_BAD_URL));
        assertEquals(View.GONE, errorPage.getVisibility());
        client().onReceivedError(webView(), request(URL), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        root.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void resultPublishedWhileThePageWasAwayReachesItWhenItReturns() throws Exception {
        // The page finishes loading, then stop removes the fragment.
        client().onPageFinished(webView(), URL);
        controller.pause().stop();
        assertFalse(activity.fragment.isAdded());

        // Both results are published while the fragment is removed.
        RxBus.publish(202, "{\"key\":\"customUrl\",\"value\":\"callavex://x\"}");
        RxBus.publish(100, 1);
        controller.restart().resume();
        // Runs work posted to the main thread during restart and resume.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fragment.isAdded());
        // Counts earlier messages so that only those sent by the next page load are examined.
        int before = RecordingWebView.messagesToPage().size();

        client().onPageFinished(webView(), URL);
        List<JSONObject> messages = RecordingWebView.messagesToPage();
        // Exactly two messages arrive on the next load: the 202 publication as qrCodeResult with
        // its JSON, and the 100 publication as stepJs with step 1. Their order is not checked.
        assertEquals(before + 2, messages.size());
        List<String> received = new ArrayList<>();
        for (JSONObject message : messages.subList(before, messages.size())) {
            received.add(message.getString("handlerName") + " " + message.getString("data"));
        }
        assertTrue(received.toString(), received.contains("stepJs {\"step\":1}"));
        assertTrue(received.toString(), received.contains("qrCodeResult {\"key\":\"customUrl\",\"value\":\"callavex://x\"}"));
    }

    @Test
    public void fileInputWithoutStoragePermissionAnswersThePageWithNoFile() {
        final List<Uri[]> picked = new ArrayList<>();
        // picked::add serves as the file callback. The chrome client answers exactly once, with an
        // empty array.
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), picked::add,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        assertEquals(1, picked.size());
        assertEquals(0, picked.get(0).length);
    }

    @Test
    public void backAsksThePageAndItsFalseShowsTheExitTipThenCloses() throws Exception {
        client().onPageFinished(webView(), URL);
        // true means the fragment took the back key and forwarded it to the page as stepJs with
        // step -1 and a callbackId.
        assertTrue(BackHandlerHelper.handleBackPress(activity));
        JSONObject back = lastMessageToPage();
        assertEquals("stepJs", back.getString("handlerName"));
        assertEquals("{\"step\":-1}", back.getString("data"));

        // The page answers "false", which after idling shows the exit_tip toast and leaves the
        // activity open.
        pageSends("[{\"responseId\":\"" + back.getString("callbackId") + "\",\"responseData\":\"false\"}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second back answered with "false" finishes the activity.
        assertTrue(BackHandlerHelper.handleBackPress(activity));
        pageSends("[{\"responseId\":\"" + lastMessageToPage().getString("callbackId") + "\",\"responseData\":\"false\"}]");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewModelLoadingEventsShowAndHideTheLoadingDialog() {
        // The view model's loading event only takes effect once the main looper is idled. The
        // latest dialog is then the tip dialog showing the given string.
        activity.fragment.getViewModel().showLoading(R.string.page_jumping);
        shadowOf(Looper.getMainLooper()).idle();
        QMUITipDialog dialog = (QMUITipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(textsOf(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.page_jumping)));

        activity.fragment.getViewModel().hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog instance is hidden once hideLoading has been processed.
        assertFalse(dialog.isShowing());
    }

    /**
     * Collects the text of every TextView (subclasses included) by a depth-first walk over
     * ViewGroups; other views add nothing.
     */
    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(textsOf(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
