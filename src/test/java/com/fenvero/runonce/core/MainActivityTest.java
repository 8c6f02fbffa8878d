/*
 * Each test sends one handler's calls with send and reads the reply with answer or await. Where a
 * handler opens another screen, the test takes the start request with started, builds that screen
 * with launch, sends MainActivity away and back, and checks what reached the page with
 * pageHandler. The RecordingWebView shadow configured on the class keeps every evaluated script in
 * the static SCRIPTS list, which setUp clears, and every message to the page is read from there.
 * The stub servers start once per class; PortalStub's release is set to 10505 "1.5.5" before and
 * after each test, and tests that raise it to 10600 see the update offer.
 */
package com.fenvero.runonce.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvero.jsbridge.RecordingWebView;
import com.callavex.base.utils.NetworkUtils;
import com.fenvero.runonce.core.jshandler.BusinessWebViewActivity;
import com.fenvero.runonce.core.system.ui.activity.HKFaceDetectActivity;
import com.fenvero.runonce.core.system.ui.activity.QRCodeScanActivity;
import com.fenvero.runonce.core.system.ui.activity.SettingsActivity;
import com.fenvero.runonce.core.traffic.RSATool;
import com.fenvero.runonce.hk.HKLivenessActivity;
import com.fenvero.runonce.wxapi.WXPayEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;

import cn.com.talvevo.mctk.crypto.manager.EnevlopeManager;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import stubs.GatewayStub;
import stubs.PortalKey;
import stubs.PortalStub;
import stubs.StubServer;

/**
 * The main page as the launcher's chain opens it, with the page played by the test: each handler
 * name is sent through MainActivity's web view the way the page's bridge script sends it (signal
 * URL, then the queue when fetched), and the answer is read from what the bridge hands the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {

    /**
     * ID number used as the caller's own in the face and traffic tests; the traffic test swaps it
     * for a variant the gateway refuses.
     */
    private static final String ID_CARD = "110101199003071233";


    private Application app;
    private ActivityController<MainActivity> main;
    /**
     * Controllers of every screen launched after MainActivity, destroyed in tearDown if a test
     * left them alive.
     */
    private final List<ActivityController<?>> others = new ArrayList<>();
    /**
     * Callback id counter, so each send within a test gets a distinct id js_1, js_2 and so on.
     */
    private int ids;
    private TestScheduler clock;

    @BeforeClass
    public static void startServers() throws Exception {
        try {
            StubServer.start();
        } catch (BindException e) {
            // already serving, from another test sandbox of this process
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SCRIPTS is static and outlives each test, so it is cleared before the launch to hold
        // only this test's scripts.
        RecordingWebView.SCRIPTS.clear();
        PortalStub.release(10505, "1.5.5");
        // the launch's update timer runs on this clock: only where a test moves it, and no other launch's
        clock = new TestScheduler();
        // Schedulers.computation() consults this handler on each call, so only calls made during
        // the launch get the test clock, and resetting it to null returns later calls to the
        // default scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // The action is resolved through the manifest, so setUp fails if the action no longer
        // leads to MainActivity.
        main = launch(new Intent("com.fenvero.runonce.action.main").setPackage(app.getPackageName()), MainActivity.class);
        RxJavaPlugins.setComputationSchedulerHandler(null);
        // Finishing the loaded page injects the bridge script, without which messages to the page
        // are held.
        pageLoaded();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : others) {
            // Some tests destroy a screen themselves, as the traffic test does, so a screen
            // already destroyed is not torn down again.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        main.pause().stop().destroy();
        PortalStub.release(10505, "1.5.5");
    }

    // ---- the page's side of the bridge ----

    private WebView webView() {
        return main.get().findViewById(com.callavex.base.arch.R.id.web_view);
    }

    private WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    private void pageLoaded() {
        // Reports the URL MainActivity last loaded as finished, which is when the bridge injects
        // its script and delivers held messages.
        client().onPageFinished(webView(), shadowOf(webView()).getLastLoadedUrl());
    }

    /** Sends one message as the page script does; returns its callback id. */
    private String send(String handler, String data) throws Exception {
        String id = "js_" + (++ids);
        JSONObject message = new JSONObject().put("handlerName", handler).put("callbackId", id);
        // A null data leaves the field out of the message entirely rather than sending JSON null.
        if (data != null) {
            message.put("data", data);
        }
        // The signal URL must be intercepted; the queue is then handed to the fetch callback as a
        // JSON array of one message.
        assertTrue(client().shouldOverrideUrlLoading(webView(), "fvbridge://__queue__/"));
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue(new JSONArray().put(message).toString());
        return id;
    }

    private JSONObject found(String key, String value) throws Exception {
        for (JSONObject message : RecordingWebView.messagesToPage()) {
            // optString gives "" for a missing key, so a message without that key never matches a
            // non-empty value; the first match in script order wins.
            if (value.equals(message.optString(key))) {
                return message;
            }
        }
        return null;
    }

    /** Waits for the answer to the call with this id (handlers may answer from other threads). */
    private String answer(String id) throws Exception {
        // A missing responseData reads as "", the same as an empty one.
        JSONObject message = await("responseId", id);
        return message.optString("responseData");
    }

    private JSONObject await(String key, String value) throws Exception {
        // Up to 400 rounds with 25 ms sleeps, about 10 seconds, idling the main looper each round
        // so answers posted there are delivered.
        for (int i = 0; i < 400; i++) {
            idle();
            JSONObject message = found(key, value);
            if (message != null) {
                return message;
            }
            Thread.sleep(25);
        }
        // fail throws, so the return is never reached.
        fail("nothing to the page with " + key + " " + value);
        return null;
    }

    private void assertNoAnswer(String id) throws Exception {
        // A fixed 300 ms wait gives handlers on other threads time to answer before the absence is
        // checked.
        Thread.sleep(300);
        idle();
        assertNull(found("responseId", id));
    }

    /** What the page gets through one of its own handlers (stepJs, qrCodeResult, ...). */
    private List<String> pageHandler(String name) throws Exception {
        List<String> data = new ArrayList<>();
        // Collects the data of every call native code made to this page handler during the test,
        // in the order sent.
        for (JSONObject message : RecordingWebView.messagesToPage()) {
            if (name.equals(message.optString("handlerName"))) {
                data.add(message.optString("data"));
            }
        }
        return data;
    }

    private static void idle() {
        // Runs everything queued on the main looper up to now; work posted from other threads
        // lands there and runs only when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- screens ----

    /** Opens the activity the intent names (action through the manifest) as the system would. */
    private <T extends Activity> ActivityController<T> launch(Intent intent, Class<T> expected) {
        // An explicit component is used as it is; otherwise the intent is resolved through the
        // manifest, and the assertion then checks that it names the expected class.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(expected.getName(), name);
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        // main is still null while setUp launches MainActivity itself, so only later screens go
        // into others.
        if (main != null) {
            others.add(controller);
        }
        return controller;
    }

    private Intent started() {
        idle();
        // Idling first lets main-thread work issue its start requests before one is taken.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent awaitStarted() throws Exception {
        Intent intent = null;
        // Polls for a start request up to 400 times, 25 ms apart, and returns null if none came.
        for (int i = 0; i < 400 && intent == null; i++) {
            Thread.sleep(25);
            intent = started();
        }
        return intent;
    }

    private void away() {
        // Pausing and stopping MainActivity plays the user leaving it for another screen.
        main.pause().stop();
    }

    private void back() {
        // Restarting and resuming MainActivity, then idling and finishing the page again, is after
        // which messages produced while it was away, such as qrCodeResult, appear among the
        // scripts.
        main.restart().resume();
        idle();
        pageLoaded();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            // Zero-width spaces (U+200B) are removed so that texts compare equal to the plain
            // strings in the assertions.
            texts.add(((TextView) view).getText().toString().replace("\u200b", ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static View withText(View view, String text) {
        // Matches the full text exactly and returns the first match in depth-first order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed stays the latest one, so only a showing
        // dialog counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static List<String> dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    private static void waitFor(Runnable check) throws Exception {
        // Idles and reruns the check up to 401 times, 25 ms apart, and rethrows the last assertion
        // failure if none passes.
        for (int i = 0; ; i++) {
            idle();
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (i == 400) {
                    throw e;
                }
            }
            Thread.sleep(25);
        }
    }

    private File picture(String qrText) throws Exception {
        // Draws a 240 by 240 image: the QR code of qrText in black on white, or all white when
        // qrText is null, giving a picture with no code in it.
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = qrText == null ? null : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 240, 240);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        // Saved in the app's cache directory so that a file URI to it can be handed to the
        // scanner.
        File file = File.createTempFile("picture", ".png", app.getCacheDir());
        ImageIO.write(image, "png", file);
        return file;
    }

    // ---- one test a handler ----

    @Test
    public void qrCodeScanOpensTheScannerWhoseCodeReachesThePageWhenItReturns() throws Exception {
        // The handler answers with a fixed text; started() then takes the scanner's start request.
        assertEquals("QRCodeScanActivity called !", answer(send("qrCodeScan", null)));
        Intent scan = started();
        away();

        // a picture without a code: the tip, and the scanner waits for the next one
        ActivityController<QRCodeScanActivity> scanner = launch(scan, QRCodeScanActivity.class);
        scanner.newIntent(new Intent(scan).setData(Uri.fromFile(picture(null))));
        assertEquals(app.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.get().isFinishing());
        // A picture with a code finishes the scanner; the part after "?" is what reaches
        // qrCodeResult as addressCode.
        scanner.newIntent(new Intent(scan).setData(Uri.fromFile(picture("https://gov.example/scan?C6501023"))));
        assertTrue(scanner.get().isFinishing());
        back();
        assertEquals("[{\"key\":\"addressCode\",\"value\":\"C6501023\"}]", pageHandler("qrCodeResult").toString());

        assertEquals("QRCodeScanActivity called !", answer(send("qrCodeScan", "{}")));
        away();
        scan = started();
        // A code with the callavex scheme reaches the page as key security with the whole text, as
        // checked at the end.
        launch(scan, QRCodeScanActivity.class).newIntent(new Intent(scan).setData(Uri.fromFile(picture("callavex://baoan/7"))));
        back();
        // a plain web address opens in a web page instead
        answer(send("qrCodeScan", null));
        scan = started();
        launch(scan, QRCodeScanActivity.class).newIntent(new Intent(scan).setData(Uri.fromFile(picture("https://www.gov.example/guide"))));
        // A plain address starts a web page with it as the url extra, and qrCodeResult's second
        // entry is still the security one from the scan before.
        assertEquals("https://www.gov.example/guide", started().getStringExtra("url"));
        JSONObject security = new JSONObject(pageHandler("qrCodeResult").get(1));
        assertEquals("security", security.getString("key"));
        assertEquals("callavex://baoan/7", security.getString("value"));
    }

    @Test
    public void faceIdentifyOpensTheCheckWhosePortraitAndStepReachThePageWhenItReturns() throws Exception {
        // Before storage and camera permissions are granted, no answer and no screen follow, even
        // for data that is not JSON.
        assertNoAnswer(send("faceIdentify", "idcard=" + ID_CARD));
        assertNull(started());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // With permissions granted the JSON data is accepted, and isLogin true is passed to the
        // check screen as an extra.
        String call = send("faceIdentify", "{\"idcard\":\"" + ID_CARD + "\",\"name\":\"张三\",\"isLogin\":true}");
        assertEquals("success", answer(call));
        Intent check = started();
        assertTrue(check.getBooleanExtra("isLogin", false));
        away();
        ActivityController<HKFaceDetectActivity> face = launch(check, HKFaceDetectActivity.class);
        // The check screen shows a dialog first; confirming it starts HKLivenessActivity.
        withText(dialog().getWindow().getDecorView(), "确定").performClick();
        Intent liveness = started();
        assertEquals(HKLivenessActivity.class.getName(), liveness.getComponent().getClassName());

        // A blank 90 by 160 PNG, base64-encoded, is the portrait returned in the img extra.
        BufferedImage portrait = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(portrait, "png", png);
        String img = Base64.getEncoder().encodeToString(png.toByteArray());
        // Delivers RESULT_OK for the liveness request as if that screen had finished.
        shadowOf(face.get()).receiveResult(liveness, Activity.RESULT_OK, new Intent().putExtra("img", img));
        waitFor(() -> assertTrue(face.get().isFinishing()));
        back();
        JSONObject portraitToPage = new JSONObject(pageHandler("livePortraitBase64").get(0));
        assertEquals(ID_CARD, portraitToPage.getString("idcard"));
        // The page gets the same base64 behind a data:image/jpg prefix together with the ID
        // number, and stepJs is told step 1.
        assertEquals("data:image/jpg;base64," + img, portraitToPage.getString("livePortraitBase64"));
        assertEquals("[{\"step\":1}]", pageHandler("stepJs").toString());

        // another person, not logging in
        answer(send("faceIdentify", "{\"idcard\":\"650102198506150029\",\"name\":\"李四\",\"idCardStartDate\":\"20150101\"}"));
        check = started();
        assertEquals("李四", check.getStringExtra("name"));
        assertEquals("20150101", check.getStringExtra("idCardStartDate"));
        // isLogin absent from the data reads as false in the started intent.
        assertFalse(check.getBooleanExtra("isLogin", true));
    }

    @Test
    public void mobileSettingsOpensTheSettingsScreenWithItsVersionUpdateRowAndBack() throws Exception {
        assertEquals("SettingsActivity called !", answer(send("mobileSettings", null)));
        ActivityController<SettingsActivity> settings = launch(started(), SettingsActivity.class);
        View screen = settings.get().getWindow().getDecorView();
        List<String> texts = texts(screen);
        // The screen lists the version 1.5.5 that getAppInfo also answers, and the 人像比对 row is
        // expected to be absent.
        assertTrue(texts.toString(), texts.contains("V1.5.5 for Android"));
        assertTrue(texts.contains("检查新版本"));
        assertFalse(texts.contains("人像比对"));

        View updateRow = withText(screen, "检查新版本");
        // The text view itself may not take clicks, so the nearest clickable ancestor is treated
        // as the row.
        while (!updateRow.isClickable()) {
            updateRow = (View) updateRow.getParent();
        }
        updateRow.performClick();
        // With the stub at the installed release, the check ends in the 已是最新版本 toast.
        waitFor(() -> assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast()));

        // Raising the stub's release to 10600 makes the same click offer V1.6.0 in a dialog.
        PortalStub.release(10600, "1.6.0");
        updateRow.performClick();
        waitFor(() -> assertTrue(dialogTexts().contains("发现新版本 V1.6.0")));
        assertTrue(dialogTexts().contains("V1.6.0 更新说明"));
        Dialog offer = dialog();
        // Declining with 以后再说 closes the offer.
        withText(offer.getWindow().getDecorView(), "以后再说").performClick();
        idle();
        assertFalse(offer.isShowing());

        // The top bar's back item finishes the settings screen.
        settings.get().findViewById(R.id.top_bar).findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void setUserInfoStoresTheUserAndABadOneKeepsIt() throws Exception {
        // The token of the stored user becomes CoreModule's token.
        assertEquals("true", answer(send("setUserInfo", "{\"userInfo\":{\"id\":1,\"token\":\"token-1\"}}")));
        assertEquals("token-1", CoreModule.getInstance().getToken());
        // userInfo as a JSON string, as some pages send it
        assertEquals("true", answer(send("setUserInfo", "{\"userInfo\":\"{\\\"id\\\":2,\\\"token\\\":\\\"token-2\\\"}\"}")));
        assertEquals("token-2", CoreModule.getInstance().getToken());

        // A userInfo string that is not JSON, or a missing userInfo, answers false and keeps the
        // user with id 2, as getUserInfo shows.
        assertEquals("false", answer(send("setUserInfo", "{\"userInfo\":\"not a user\"}")));
        assertEquals("false", answer(send("setUserInfo", "{\"user\":{}}")));
        assertEquals("{\"id\":2,\"token\":\"token-2\"}", answer(send("getUserInfo", null)));
    }

    @Test
    public void getUserInfoAnswersTheStoredUserOnceOrNothingStored() throws Exception {
        // With nothing stored yet the answer's data is empty.
        assertEquals("", answer(send("getUserInfo", null)));

        assertEquals("true", answer(send("setUserInfo", "{\"userInfo\":{\"id\":7,\"token\":\"abc\"}}")));
        // With CoreModule's token cleared, getUserInfo still answers the stored user and sets its
        // token again.
        CoreModule.getInstance().setToken(null);
        String call = send("getUserInfo", null);
        assertEquals("{\"id\":7,\"token\":\"abc\"}", answer(call));
        assertEquals("abc", CoreModule.getInstance().getToken());

        // a later change does not answer the earlier calls again
        int before = RecordingWebView.messagesToPage().size();
        assertEquals("true", answer(send("setUserInfo", "{\"userInfo\":{\"id\":8,\"token\":\"def\"}}")));
        // The 300 ms wait and idle give a repeated answer time to appear before the messages are
        // counted.
        Thread.sleep(300);
        idle();
        assertEquals(before + 1, RecordingWebView.messagesToPage().size());
    }

    @Test
    public void getPhoneInfoAnswersTheHostsIdentifiersOrShowsWhyNot() throws Exception {
        String denied = send("getPhoneInfo", null);
        // Without READ_PHONE_STATE the handler shows a permission tip dialog and answers the
        // failure text.
        assertTrue(dialogTexts().contains("无法获取权限，请前往手机设置->应用程序，授权此应用后继续办理！"));
        assertEquals("Try to get phone info failed.", answer(denied));
        dialog().dismiss();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow telephony manager returns these identifiers, which the answer must carry as
        // IMEI and IMSI.
        shadowOf(telephony).setImei("865166023451234");
        shadowOf(telephony).setSubscriberId("460001234567890");
        JSONObject info = new JSONObject(answer(send("getPhoneInfo", null)));
        assertEquals("865166023451234", info.getString("IMEI"));
        assertEquals("460001234567890", info.getString("IMSI"));
        // IP must equal what NetworkUtils.getIPAddress(true) gives in the test; MAC only needs to
        // be present.
        assertEquals(NetworkUtils.getIPAddress(true), info.optString("IP"));
        assertTrue(info.has("MAC"));

        // Android 10 and later refuse the identifiers to ordinary apps
        shadowOf(telephony).setReadPhoneStatePermission(false);
        // With the shadow refusing the identifiers, the handler answers the failure text again.
        assertEquals("Try to get phone info failed.", answer(send("getPhoneInfo", null)));
    }

    @Test
    public void openBrowserHandsTheAddressToTheBrowser() throws Exception {
        // The answer is a fixed text, and the address goes out as the data of an ACTION_VIEW
        // intent.
        assertEquals("openBrowser onCall", answer(send("openBrowser", "https://www.gov.example/notice?id=3")));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.gov.example/notice?id=3", view.getDataString());

        // Any scheme is passed on as it is, here a tel: URI.
        answer(send("openBrowser", "tel:12345"));
        assertEquals("tel:12345", started().getDataString());

        // An empty address is answered but starts nothing.
        assertEquals("openBrowser onCall", answer(send("openBrowser", "")));
        assertNull(started());

        // a link that no installed app opens
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes startActivity throw when nothing resolves; the handler still
        // answers its fixed text.
        assertEquals("openBrowser onCall", answer(send("openBrowser", "unknown-app:open?id=1")));
    }

    @Test
    public void nativeDownloadSavesTheFileWithTheTokenAndRefusesANameLeavingTheFolder() throws Exception {
        String denied = send("nativeDownload", "{\"url\":\"https://portal.example/Affairs/files/a.pdf\",\"name\":\"a.pdf\"}");
        // Without storage permission the handler shows a tip dialog and answers tag 0 with a
        // reason.
        assertTrue(dialogTexts().contains("无法获取文件下载权限，请前往手机设置->应用程序，授权此应用的存储权限后继续下载！"));
        assertEquals("{\"tag\":0,\"reason\":\"无法获取文件下载权限\"}", answer(denied));
        dialog().dismiss();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // no user yet: no token, the portal refuses
        JSONObject refused = new JSONObject(answer(send("nativeDownload", "{\"url\":\"https://portal.example/Affairs/files/a.pdf\",\"name\":\"a.pdf\"}")));
        // Tag 0 marks failure and 1 success; the reason carries the portal's 401 status.
        assertEquals(0, refused.getInt("tag"));
        assertTrue(refused.getString("reason"), refused.getString("reason").contains("401"));

        answer(send("setUserInfo", "{\"userInfo\":{\"id\":1,\"token\":\"Bearer t1\"}}"));
        // With a user set, a non-ASCII name is saved under Download on external storage, and
        // result is that path.
        JSONObject saved = new JSONObject(answer(send("nativeDownload", "{\"url\":\"https://portal.example/Affairs/files/guide.pdf\",\"name\":\"办事指南.pdf\"}")));
        assertEquals(1, saved.getInt("tag"));
        File file = new File(Environment.getExternalStorageDirectory(), "Download/办事指南.pdf");
        assertEquals(file.getPath(), saved.getString("result"));
        // The saved content is the requested file's name and the token as sent, one per line,
        // showing that the user's token went with the request.
        assertEquals("guide.pdf\nBearer t1\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // a file on another host is fetched without the user's token
        JSONObject elsewhere = new JSONObject(answer(send("nativeDownload", "{\"url\":\"https://files.example/Affairs/files/b.pdf\",\"name\":\"b.pdf\"}")));
        assertTrue(elsewhere.toString(), elsewhere.optString("reason").contains("401"));

        JSONObject escape = new JSONObject(answer(send("nativeDownload", "{\"url\":\"https://portal.example/Affairs/files/x\",\"name\":\"../x.sh\"}")));
        assertEquals(0, escape.getInt("tag"));
        // A name containing ../ is refused with that reason, and nothing is written one folder up.
        assertEquals("Invalid file name: ../x.sh", escape.getString("reason"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.sh").exists());
    }

    @Test
    public void localStorageSetsTheItemInThePage() throws Exception {
        assertEquals("localStorage called !", answer(send("localStorage", "{\"key\":\"city\",\"value\":\"乌鲁木齐\"}")));
        // The item reaches the page as a setItem script evaluated on the web view; waitFor is used
        // because that script comes after the answer.
        waitFor(() -> assertTrue(RecordingWebView.SCRIPTS.contains("window.localStorage.setItem(\"city\",\"乌鲁木齐\");")));
        answer(send("localStorage", "{\"key\":\"q\",\"value\":\"it's \\\"x\\\"\"}"));
        // Double quotes in the value are escaped as in a JSON string, while the apostrophe is left
        // as it is.
        waitFor(() -> assertTrue(RecordingWebView.SCRIPTS.contains("window.localStorage.setItem(\"q\",\"it's \\\"x\\\"\");")));

        // two items in one queue, as a page sends them: the page gets both
        assertTrue(client().shouldOverrideUrlLoading(webView(), "fvbridge://__queue__/"));
        // One queue carrying two messages is handed over at once; each must get its own answer and
        // its own setItem script.
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue(new JSONArray()
                .put(new JSONObject().put("handlerName", "localStorage").put("callbackId", "js_a").put("data", "{\"key\":\"a\",\"value\":\"1\"}"))
                .put(new JSONObject().put("handlerName", "localStorage").put("callbackId", "js_b").put("data", "{\"key\":\"b\",\"value\":\"2\"}")).toString());
        Thread.sleep(300);  // both handled before the main thread runs
        answer("js_a");
        answer("js_b");
        waitFor(() -> assertTrue(RecordingWebView.SCRIPTS.contains("window.localStorage.setItem(\"a\",\"1\");")
                && RecordingWebView.SCRIPTS.contains("window.localStorage.setItem(\"b\",\"2\");")));

        int scripts = RecordingWebView.SCRIPTS.size();
        // A message without a value gets no answer, and only one script is added, the _fetchQueue
        // of this send, so no setItem ran.
        assertNoAnswer(send("localStorage", "{\"key\":\"city\"}"));
        assertEquals(scripts + 1, RecordingWebView.SCRIPTS.size());
    }

    @Test
    public void gotoTrafficOpensTheSignedGatewayPageTitledWithTheProduct() throws Exception {
        String data = "{\"productId\":\"P01\",\"name\":\"张三\",\"idcard\":\"" + ID_CARD
                + "\",\"phone\":\"13800000000\",\"productName\":\"交强险\"}";
        assertEquals("JSGotoTrafficHandler called !", answer(send("gotoTraffic", data)));
        // The page is started later than the answer, so awaitStarted polls for it.
        Intent page = awaitStarted();
        String url = page.getStringExtra("url");
        // The url is built on the address in the runonce.server system property, with productId
        // first and then accessCode.
        assertTrue(url, url.startsWith(System.getProperty("runonce.server") + "/traffic/product?productId=P01&accessCode="));
        String accessCode = Uri.parse(url).getQueryParameter("accessCode");
        // sign is read from after "&sign=" to the end of the url and URL-decoded; it must verify
        // over accessCode as an SHA-256 RSA signature with GatewayStub's public key.
        String sign = URLDecoder.decode(url.substring(url.indexOf("&sign=") + 6), "UTF-8");
        assertTrue(RSATool.verifyWithSHA256(accessCode, sign, GatewayStub.PUBLIC_KEY, "utf-8"));
        ActivityController<BusinessWebViewActivity> traffic = launch(page, BusinessWebViewActivity.class);
        // The page screen titles its top bar with productName and loads exactly the signed url.
        assertEquals("交强险", ((QMUITopBarLayout) traffic.get().findViewById(com.callavex.base.arch.R.id.top_bar)).getTitleView().getText().toString());
        assertEquals(url, shadowOf((WebView) traffic.get().findViewById(com.callavex.base.arch.R.id.web_view)).getLastLoadedUrl());
        traffic.pause().stop().destroy();

        // the gateway refuses a malformed ID number: its message, no page
        answer(send("gotoTraffic", data.replace(ID_CARD, "110101199013071233")));
        // The gateway's message is shown as a toast, and no page is started.
        waitFor(() -> assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast()));
        assertNull(started());

        // Data with only productId fails at once with the failure text, and after 300 ms still
        // nothing has been started.
        assertEquals("JSGotoTrafficHandler failed !", answer(send("gotoTraffic", "{\"productId\":\"P01\"}")));
        Thread.sleep(300);
        assertNull(started());
    }

    @Test
    public void openNewWebPageOpensTheAddressInAWebPageWithBack() throws Exception {
        assertEquals("JSOpenNewWebPageHandler called !", answer(send("openNewWebPage", "https://www.gov.example/news/1")));
        // The address reaches BusinessWebViewActivity and is loaded exactly as given.
        ActivityController<BusinessWebViewActivity> page = launch(started(), BusinessWebViewActivity.class);
        assertEquals("https://www.gov.example/news/1", shadowOf((WebView) page.get().findViewById(com.callavex.base.arch.R.id.web_view)).getLastLoadedUrl());
        page.get().findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(page.get().isFinishing());

        answer(send("openNewWebPage", "https://www.gov.example/news/2"));
        assertEquals("https://www.gov.example/news/2", started().getStringExtra("url"));

        // An empty address answers the same text but opens nothing.
        assertEquals("JSOpenNewWebPageHandler called !", answer(send("openNewWebPage", "")));
        assertNull(started());
    }

    @Test
    public void weixinPayTellsThePageItWasNotSentAndThePayResultReachesItWhenItReturns() throws Exception {
        // Both calls with full parameters, with or without appid and package, get tag 0; a call
        // with only prepayid gets a different reason.
        JSONObject notSent = new JSONObject(answer(send("weixinPay", "{\"partnerid\":\"1900000109\",\"prepayid\":"
                + "\"wx201410272009395522657a690389285100\",\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}")));
        assertEquals(0, notSent.getInt("tag"));
        assertEquals("无法调起微信支付，请确认已安装微信", notSent.getString("reason"));
        assertEquals(0, new JSONObject(answer(send("weixinPay", "{\"appid\":\"wx0\",\"partnerid\":\"1\",\"prepayid\":\"2\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"3\",\"timestamp\":\"4\",\"sign\":\"5\"}"))).getInt("tag"));
        assertEquals("支付参数错误", new JSONObject(answer(send("weixinPay", "{\"prepayid\":\"2\"}"))).getString("reason"));

        // H5 pay: WeChat's pay page gets its Referer, its weixin:// link goes to the WeChat app
        String h5 = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";
        // The pay page URL is intercepted and loaded again by the client with a Referer header
        // added.
        assertTrue(client().shouldOverrideUrlLoading(webView(), h5));
        assertEquals(h5, shadowOf(webView()).getLastLoadedUrl());
        assertEquals("http://www.portal.example", shadowOf(webView()).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(client().shouldOverrideUrlLoading(webView(), "weixin://wap/pay?prepayid=wx1"));
        assertEquals("weixin://wap/pay?prepayid=wx1", started().getDataString());

        // the pay app answers while the page is away
        away();
        // WXPayEntryActivity is launched explicitly and given a response directly, as the pay
        // app's return would.
        ActivityController<WXPayEntryActivity> entry = launch(new Intent(app, WXPayEntryActivity.class), WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        // errCode -2 leads to the result dialog checked below; confirming it finishes the entry
        // screen.
        resp.errCode = -2;
        entry.get().onResp(resp);
        assertTrue(dialogTexts().contains("支付结果：已取消！"));
        withText(dialog().getWindow().getDecorView(), "确定").performClick();
        idle();
        assertTrue(entry.get().isFinishing());
        back();
        // Back on the page, WXPayResult gets the code as a string together with its message.
        assertEquals("[{\"code\":\"-2\",\"msg\":\"已取消！\"}]", pageHandler("WXPayResult").toString());
    }

    @Test
    public void encryptAnswersAnEnvelopeForThePortal() throws Exception {
        for (String text : new String[]{"{\"idCard\":\"" + ID_CARD + "\"}", "photo=abc&time=1"}) {
            // The answer is hex; opening it as an envelope with the portal's private key must give
            // back the exact text, both for JSON and for a form-style string.
            byte[] opened = new EnevlopeManager().open_enevlope(Hex.decode(answer(send("encrypt", text))), PortalKey.privateKey());
            assertEquals(text, new String(opened, StandardCharsets.UTF_8));
        }
        // Empty text gets no answer.
        assertNoAnswer(send("encrypt", ""));
    }

    @Test
    public void getAppInfoAnswersNameAndVersion() throws Exception {
        String info = "{\"appName\":\"示例应用\",\"appVersionName\":\"1.5.5\",\"appVersionCode\":10505}";
        // The data is ignored: null and any object give the same answer.
        assertEquals(info, answer(send("getAppInfo", null)));
        assertEquals(info, answer(send("getAppInfo", "{\"any\":1}")));
    }

    @Test
    public void checkAppVersionOffersANewerReleaseAndHandsItsPackageToTheInstaller() throws Exception {
        // At the installed release, nothing is shown, toasted or answered.
        String same = send("checkAppVersion", null);
        Thread.sleep(500);
        assertNull(dialog());
        assertNull(ShadowToast.getLatestToast());
        assertNoAnswer(same);

        // MainActivity's own check, two seconds after it started
        PortalStub.release(10600, "1.6.0");
        waitFor(() -> {
            clock.advanceTimeBy(2, TimeUnit.SECONDS);  // the timer is set from an io thread
            assertTrue(dialogTexts().contains("发现新版本 V1.6.0"));
        });
        Dialog offer = dialog();
        withText(offer.getWindow().getDecorView(), "以后再说").performClick();
        idle();
        assertFalse(offer.isShowing());

        // no storage permission: the tip, no download, no installer
        send("checkAppVersion", "");
        // Each later check offers the same release again in a new dialog.
        waitFor(() -> assertTrue(dialog() != offer && dialogTexts().contains("发现新版本 V1.6.0")));
        // Choosing update without storage permission shows the tip instead of downloading or
        // installing.
        withText(dialog().getWindow().getDecorView(), "立即更新").performClick();
        assertTrue(dialogTexts().contains("无法获取存储权限，请前往手机设置->应用程序，授权此应用的存储权限后继续更新！"));
        assertNull(ShadowToast.getLatestToast());
        assertNull(started());
        Dialog tip = dialog();
        tip.dismiss();

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send("checkAppVersion", "");
        waitFor(() -> assertTrue(dialog() != tip && dialogTexts().contains("发现新版本 V1.6.0")));
        withText(dialog().getWindow().getDecorView(), "立即更新").performClick();
        // With permission granted, the release is downloaded and handed to the installer as a
        // content URI it is allowed to read.
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri apk = install.getData();
        // The package is saved as callavex/runonce/update/runonce_10600.apk on external storage
        // and exposed through the file provider's external root.
        assertEquals("content://com.fenvero.runonce.fileprovider/external/callavex/runonce/update/runonce_10600.apk", apk.toString());
        assertEquals("package com.fenvero.runonce version 1.6.0",
                new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "callavex/runonce/update/runonce_10600.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void backAsksThePageThenTheExitTipThenClosesAndGoesBackOnTheSecondHost() throws Exception {
        // Back first asks the page, sending stepJs with step -1.
        main.get().onBackPressed();
        JSONObject step = await("handlerName", "stepJs");
        assertEquals("{\"step\":-1}", step.getString("data"));
        // A true answer means the page handled back itself, so no toast is shown.
        pageAnswers(step, "true");
        assertNull(ShadowToast.getLatestToast());

        main.get().onBackPressed();
        // A false answer shows the exit tip on the first press and finishes the activity on the
        // second.
        pageAnswers(RecordingWebView.messagesToPage().get(RecordingWebView.messagesToPage().size() - 1), "false");
        assertEquals(app.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.get().isFinishing());
        main.get().onBackPressed();
        pageAnswers(RecordingWebView.messagesToPage().get(RecordingWebView.messagesToPage().size() - 1), "false");
        assertTrue(main.get().isFinishing());

        // pages of the second host go back in the web view
        webView().loadUrl("https://zwfw.xinjiang.gov.cn/guide");
        // On a page of this host with history, back goes back in the web view without a new
        // message to the page.
        shadowOf(webView()).setCanGoBack(true);
        int messages = RecordingWebView.messagesToPage().size();
        main.get().onBackPressed();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertEquals(messages, RecordingWebView.messagesToPage().size());
    }

    /**
     * Plays the page answering a native call: a queue of one message whose responseId is the
     * call's callbackId.
     */
    private void pageAnswers(JSONObject call, String data) throws Exception {
        assertTrue(client().shouldOverrideUrlLoading(webView(), "fvbridge://__queue__/"));
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue(new JSONArray().put(
                new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", data)).toString());
        idle();
    }
}
