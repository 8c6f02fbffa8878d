/*
 * Runs the faceIdentify bridge call end to end inside a real BusinessWebViewActivity. The page's
 * queued message goes to the web view client, the face screen started from it is built and its
 * dialog confirmed, and the liveness screen it starts for a result is fed synthetic NV21 frames
 * through CameraView's own frame processors. That result goes back to the face screen, then the
 * comparison text and the scripts RecordingWebView recorded for the page are checked. The
 * choreographer is paused and the main looper idled by hand, so each step that posts work needs
 * settle, and the host must be resumed before the page's messages are read.
 */
package com.fenvero.runonce.core.jshandler.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.jsbridge.RecordingWebView;
import com.fenvero.jsbridge.BridgeWebView;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.R;
import com.fenvero.runonce.core.jshandler.BusinessWebViewActivity;
import com.fenvero.runonce.core.system.ui.activity.HKFaceDetectActivity;
import com.fenvero.runonce.hk.HKLivenessActivity;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

/**
 * The page's faceIdentify call, hosted as BusinessWebViewActivity hosts it: the face screen, the
 * liveness screen fed camera frames, the portal stand-in, and what the page gets back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JSFaceIdentifyHandlerTest {

    /**
     * Every call sends this idcard, and the success tests expect it back unchanged in the portrait
     * message.
     */
    private static final String ID_CARD = "110101199003071233";
    /**
     * The failing tests send an empty name and expect this tip as the result.
     */
    private static final String NAME_TIP = "身份验证失败，请检查姓名是否有误！";

    private Application app;
    private ActivityController<BusinessWebViewActivity> host;
    private BridgeWebView webView;
    /** The camera's frame size; frames are handed in as a ByteBufferFrameManager of that size hands them. */
    private Size frameSize = new Size(640, 480);

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // the scan line restarts its animation at each end: frames come only as time passes (settle)
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(BusinessWebViewActivity.class,
                new Intent(app, BusinessWebViewActivity.class).putExtra("url", "https://page.example/")).setup();
        webView = host.get().findViewById(R.id.web_view);
        // No real page loads, so the load is finished by hand; the scripts recorded up to then are
        // cleared, so pageGot and lastToPage see only what the tests cause.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://page.example/");
        RecordingWebView.SCRIPTS.clear();
    }

    @After
    public void tearDown() {
        // The controller steps through lifecycle states in order, so a host left stopped by a face
        // screen is resumed before it is paused, stopped and destroyed.
        hostBack();
        host.pause().stop().destroy();
    }

    @Test
    public void faceIdentifySendsThePortraitFromTheEnvelopeCheckAndStepsOn() throws Exception {
        HKFaceDetectActivity face = faceIdentify("{\"idcard\":\"" + ID_CARD + "\",\"name\":\"张三\"}");
        ShadowActivity.IntentForResult started = startLiveness(face);
        // The liveness screen is built from the very intent the face screen started for a result.
        ActivityController<HKLivenessActivity> liveness = Robolectric.buildActivity(HKLivenessActivity.class, started.intent).setup();
        // the first frame sets the detector up; then no face, a faint one, a clear one
        feed(liveness.get(), flat());
        assertEquals("未检测到人脸。", feed(liveness.get(), flat()));
        // face(128, 8) gives stripes of 124 and 132, too faint to score; face(128, 200) below
        // gives 28 and 228.
        assertEquals("检测分数低，请适当调整姿势。", feed(liveness.get(), face(128, 8)));
        assertFalse(liveness.get().isFinishing());
        feed(liveness.get(), face(128, 200));
        returnResult(face, started, liveness);

        assertEquals("身份验证成功", result(face));
        assertTrue(face.isFinishing());
        JSONObject portrait = new JSONObject(pageGot("livePortraitBase64").get(0));
        assertEquals(ID_CARD, portrait.getString("idcard"));
        // the frame, sampled by 4 and turned upright
        assertPortrait(portrait.getString("livePortraitBase64"), 120, 160, 128);
        // the face is sent, not logged
        String face64 = portrait.getString("livePortraitBase64").substring("data:image/jpg;base64,".length());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(face64));
        }
        // A generated uuid must have the lowercase 8-4-4-4-12 hex layout; with photoCard off a
        // later test expects a fixed value instead.
        assertTrue(portrait.getString("uuid").matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // Success moves the page forward exactly once, so stepJs carries only step 1.
        assertEquals(Arrays.asList("{\"step\":1}"), pageGot("stepJs"));
    }

    @Test
    public void withDatesTheExpiryCheckAnswersAndItsFailureIsShown() throws Exception {
        HKFaceDetectActivity face = faceIdentify("{\"idcard\":\"" + ID_CARD + "\",\"name\":\"张三\","
                + "\"idCardStartDate\":\"20100101\",\"idCardEndDate\":\"20200101\"}");
        passLiveness(face);
        // The end date in the call is already past, so the result is the expired-card tip and the
        // screen stays open for another try.
        assertEquals("身份证已过期", result(face));
        assertFalse(face.isFinishing());
        assertEquals(1, CoreModule.getInstance().getConfiguration().getInt("faceCompareFailTimes", 0));
        // No portrait goes to the page after a failed check.
        assertTrue(pageGot("livePortraitBase64").isEmpty());
        // leaving the check gives the next one its three attempts
        face.onBackPressed();
        assertEquals(0, CoreModule.getInstance().getConfiguration().getInt("faceCompareFailTimes", 0));
    }

    @Test
    public void withPhotoCardOffTheSuccessIsSimulated() throws Exception {
        CoreModule.getInstance().getConfiguration().putBoolean("photoCard", false, true);
        HKFaceDetectActivity face = faceIdentify("{\"idcard\":\"" + ID_CARD + "\",\"name\":\"\"}");
        // With photoCard off the avatar view is hidden.
        assertEquals(View.GONE, face.findViewById(R.id.avatar).getVisibility());
        // another person, darker, before a camera of 1280x720
        frameSize = new Size(1280, 720);
        passLiveness(face, face(60, 80));
        assertEquals("身份验证成功", result(face));
        // 1280 by 720 divided by 8 is 160 by 90, upright 90 wide and 160 high; the 20 and 100
        // stripes of face(60, 80) average 60.
        JSONObject portrait = new JSONObject(pageGot("livePortraitBase64").get(0));
        // sampled by 8
        assertPortrait(portrait.getString("livePortraitBase64"), 90, 160, 60);
        // Without photoCard the uuid is the fixed 123456789, not a generated one.
        assertEquals("123456789", portrait.getString("uuid"));
        assertEquals(Arrays.asList("{\"step\":1}"), pageGot("stepJs"));
    }

    @Test
    public void thirdFailureInARowSendsTheFailureAndStepsBackUnlessLoggingIn() throws Exception {
        HKFaceDetectActivity login = faceIdentify("{\"idcard\":\"" + ID_CARD + "\",\"name\":\"\",\"isLogin\":true}");
        passLiveness(login);
        assertEquals(NAME_TIP, result(login));
        // A login call does not count its failure: the counter stays at 0 and the screen stays
        // open.
        assertEquals(0, CoreModule.getInstance().getConfiguration().getInt("faceCompareFailTimes", 0));
        assertFalse(login.isFinishing());

        HKFaceDetectActivity face = faceIdentify("{\"idcard\":\"" + ID_CARD + "\",\"name\":\"\"}");
        // Each round after the first restarts the check with the restart button; the screen
        // finishes only on the third failure.
        for (int i = 1; i <= 3; i++) {
            if (i > 1) {
                face.findViewById(R.id.btn_restart).performClick();
                settle();
            }
            passLiveness(face);
            assertEquals(NAME_TIP, result(face));
            assertEquals(i == 3, face.isFinishing());
        }
        // Reaching three failures resets the stored counter to 0 for the next call.
        assertEquals(0, CoreModule.getInstance().getConfiguration().getInt("faceCompareFailTimes", 0));
        JSONObject failure = new JSONObject(pageGot("faceCompareFail").get(0));
        assertEquals(37, failure.getInt("code"));
        assertEquals(NAME_TIP, failure.getString("reason"));
        // After the third failure the page is moved back once.
        assertEquals(Arrays.asList("{\"step\":-1}"), pageGot("stepJs"));
    }

    @Test
    public void backOnTheLivenessScreenStepsBack() throws Exception {
        HKFaceDetectActivity face = faceIdentify("{\"idcard\":\"" + ID_CARD + "\",\"name\":\"张三\"}");
        ShadowActivity.IntentForResult started = startLiveness(face);
        ActivityController<HKLivenessActivity> liveness = Robolectric.buildActivity(HKLivenessActivity.class, started.intent).setup();
        // Back finishes the liveness screen; the face screen, given that result, finishes too and
        // the page steps back.
        liveness.get().onBackPressed();
        returnResult(face, started, liveness);
        assertTrue(face.isFinishing());
        assertEquals(Arrays.asList("{\"step\":-1}"), pageGot("stepJs"));
    }

    @Test
    public void aFailedImageIdentifyHidesTheLoading() throws Exception {
        HKFaceDetectActivity face = faceIdentify("{\"idcard\":\"" + ID_CARD + "\",\"name\":\"张三\"}");
        // The server setting is swapped for an address where the request fails and is put back in
        // the finally block.
        String setting = System.getProperty("runonce.server");
        // no server listens there: the request fails
        System.setProperty("runonce.server", "http://127.0.0.1:1");
        try {
            face.getViewModel().identifyImage("");
            settle();
            // the loading dialog, unless the failure came before it showed
            for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
                Thread.sleep(10);
                settle();
            }
            // The dialog must be gone once the failed request has been handled.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("runonce.server", setting);
        }
    }

    /** The page calls faceIdentify; returns the face screen the call opened, past its dialog. */
    private HKFaceDetectActivity faceIdentify(String data) throws Exception {
        // The previous call left the host stopped, so it is resumed first and the page can send
        // again.
        hostBack();
        ShadowWebView page = shadowOf(webView);
        // Returning true means the web view does not load the queue URL; the client instead
        // evaluates script to fetch the queued messages, whose callback is fed below.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "fvbridge://__queue__/"));
        // The array holds one message with the handler name, its JSON data and the callbackId that
        // the response is matched to.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(new JSONArray().put(new JSONObject()
                .put("handlerName", "faceIdentify").put("data", data).put("callbackId", "js_face")).toString());
        assertEquals("success", lastToPage().getString("responseData"));

        // Pausing and stopping the host mirrors its being covered by the face screen.
        host.pause().stop();
        Intent intent = shadowOf(app).getNextStartedActivity();
        HKFaceDetectActivity face = Robolectric.buildActivity(HKFaceDetectActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The face screen shows a dialog when it opens; click must find a view with that text in
        // it and click it.
        assertTrue(click(dialog.getWindow().getDecorView(), "确定"));
        return face;
    }

    private static ShadowActivity.IntentForResult startLiveness(HKFaceDetectActivity face) {
        ShadowActivity.IntentForResult started = shadowOf(face).getNextStartedActivityForResult();
        assertEquals(HKLivenessActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** A liveness screen that sees a face at once. */
    private void passLiveness(HKFaceDetectActivity face) throws Exception {
        passLiveness(face, face(128, 200));
    }

    private void passLiveness(HKFaceDetectActivity face, byte[] frame) throws Exception {
        ShadowActivity.IntentForResult started = startLiveness(face);
        ActivityController<HKLivenessActivity> liveness = Robolectric.buildActivity(HKLivenessActivity.class, started.intent).setup();
        feed(liveness.get(), flat());
        feed(liveness.get(), frame);
        returnResult(face, started, liveness);
    }

    private void returnResult(HKFaceDetectActivity face, ShadowActivity.IntentForResult started,
                              ActivityController<HKLivenessActivity> liveness) {
        assertTrue(liveness.get().isFinishing());
        // Delivers the liveness screen's result code and intent to the face screen, as the
        // platform would on return.
        shadowOf(face).receiveResult(started.intent, shadowOf(liveness.get()).getResultCode(), shadowOf(liveness.get()).getResultIntent());
        liveness.pause().stop().destroy();
    }

    /**
     * Hands a frame to the screen's frame processors as CameraView does (on its frame thread, then
     * released); returns the tip shown after it.
     */
    @SuppressWarnings("unchecked")
    private String feed(HKLivenessActivity liveness, byte[] nv21) throws Exception {
        // CameraView keeps its frame processors in a private field; reading it reflectively
        // reaches the same processors the screen registered.
        Field field = CameraView.class.getDeclaredField("mFrameProcessors");
        field.setAccessible(true);
        List<FrameProcessor> processors = (List<FrameProcessor>) field.get(liveness.findViewById(R.id.cameraView));
        // A pool of 2 buffers with no callback; setUp fixes the format, size and angles for the
        // frames it hands out.
        ByteBufferFrameManager frames = new ByteBufferFrameManager(2, null);
        frames.setUp(ImageFormat.NV21, frameSize, new Angles());
        Frame frame = frames.getFrame(nv21, SystemClock.elapsedRealtime());
        // Processing runs on its own thread and the test joins it, so the frame is processed and
        // released before the tip is read.
        Thread frameThread = new Thread(() -> {
            for (FrameProcessor processor : processors) {
                processor.process(frame);
            }
            frame.release();
        });
        frameThread.start();
        frameThread.join();
        // settle runs whatever the processors posted to the main thread, such as the new tip text.
        settle();
        return ((TextView) liveness.findViewById(R.id.tv_tip_error_text)).getText().toString();
    }

    private byte[] flat() {
        // NV21 is a full-size luma plane and a half-size interleaved chroma plane: 640x480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[frameSize.getWidth() * frameSize.getHeight() * 3 / 2];
        // 0x80 is mid grey in luma and no colour in chroma, a frame with nothing in it.
        Arrays.fill(nv21, (byte) 0x80);
        return nv21;
    }

    /** Grey stripes of the given contrast about the given brightness. */
    private byte[] face(int brightness, int contrast) {
        byte[] nv21 = flat();
        int width = frameSize.getWidth();
        for (int i = 0; i < width * frameSize.getHeight(); i++) {
            // Only the luma plane is drawn and chroma stays neutral; each 40-pixel column band
            // alternates dark and light, so brightness 128 with contrast 200 gives 28 in columns 0
            // to 39 and 228 in columns 40 to 79.
            nv21[i] = (byte) (brightness - contrast / 2 + ((i % width) / 40 % 2) * contrast);
        }
        return nv21;
    }

    /** The page's portrait is a picture of that size whose grey pixels average that brightness. */
    private static void assertPortrait(String portrait, int width, int height, int brightness) {
        String prefix = "data:image/jpg;base64,";
        assertTrue(portrait.startsWith(prefix));
        byte[] png = Base64.decode(portrait.substring(prefix.length()), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        long sum = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Grey pixels have equal channels, so green alone gives the brightness.
                sum += Color.green(bitmap.getPixel(x, y));
            }
        }
        // The integer mean may differ from the expected brightness by up to 6.
        assertEquals(brightness, sum / (width * height), 6);
    }

    /** Waits for the comparison's result text on the face screen. */
    private static String result(HKFaceDetectActivity face) throws InterruptedException {
        TextView result = face.findViewById(R.id.tv_result);
        String waiting = face.getString(R.string.id_card_image_identifying);
        // Up to 1000 rounds, each with a settle and a 10 ms sleep, since the result needs real
        // time as well as main-looper time.
        for (int i = 0; i < 1000; i++) {
            settle();
            String text = result.getText().toString();
            // Empty text and the identifying text both mean the comparison is still running.
            if (!text.isEmpty() && !text.equals(waiting)) {
                return text;
            }
            Thread.sleep(10);
        }
        fail("no comparison result");
        return null;
    }

    /** The data of each message the page got under that name, once the host page is back. */
    private List<String> pageGot(String handlerName) throws JSONException {
        hostBack();
        List<String> data = new ArrayList<>();
        for (String script : RecordingWebView.SCRIPTS) {
            JSONObject message = RecordingWebView.message(script);
            // Scripts that are not bridge messages give null and are skipped, as are messages for
            // other handlers.
            if (message != null && handlerName.equals(message.optString("handlerName"))) {
                data.add(message.getString("data"));
            }
        }
        return data;
    }

    /** The host page comes back to the front (it stops while the face screens are up). */
    private void hostBack() {
        // Restarting only when not resumed makes repeated calls harmless.
        if (!host.get().isResumed()) {
            host.restart().resume();
            settle();
        }
    }

    /** Runs the main thread's due work and the next frame (layout holds the queue until then). */
    private static void settle() {
        // With the choreographer paused, 20 ms of looper time lets the next frame run, along with
        // the work that frame unblocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static JSONObject lastToPage() throws JSONException {
        return RecordingWebView.message(RecordingWebView.SCRIPTS.get(RecordingWebView.SCRIPTS.size() - 1));
    }

    private static boolean click(View view, String text) {
        // contentEquals accepts any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first: the first matching view in child order is clicked and the
            // search stops there.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
