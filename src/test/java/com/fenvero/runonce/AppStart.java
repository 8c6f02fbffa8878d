/*
 * Drives each launch by advancing the main looper in fixed slices. After each slice it opens one
 * activity the app asked for, or else lets the user act on the current screen, or prints that
 * screen again if its text changed. open resolves an intent through the package manager and builds
 * the activity with Robolectric; act, find and describe walk the view tree and skip anything not
 * on screen; show prints the description and saves a picture. screens is cleared after each
 * launch, while shown and the picture counter carry over.
 */
package com.fenvero.runonce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * The start command (README), not a test: surefire runs it only when named (-Dtest=AppStart).
 * Robolectric is the phone: the host creates the Application of the manifest and launches its
 * MAIN/LAUNCHER activity, time passes on the main looper, each activity the app asks for is started,
 * and every screen is printed with its visible texts (a picture of it goes to target/screens/).
 * Where a screen waits for the user, the user turns the pager to its last page and presses its button.
 * The app is started twice, as on a phone: a first launch and a later one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Simulated main-looper time per step; with STEPS at its default of 50, one launch covers 50 ×
     * 100 ms = 5 seconds.
     */
    private static final long STEP_MS = 100;
    /**
     * Integer.getInteger falls back to 50 when the runonce.startSteps property is absent or not a
     * number.
     */
    private static final int STEPS = Integer.getInteger("runonce.startSteps", 50);

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Picture counter, incremented before use, so the first picture is numbered 01 and numbers
     * keep rising across both launches.
     */
    private int shot;
    /**
     * Description last printed; a screen is printed again only when its description differs from
     * this.
     */
    private String shown;

    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("==== first launch");
        run(launcher);
        System.out.println("==== second launch");
        // Both runs share one Application instance, so state the first run kept in it is still
        // there for the second.
        run(launcher);
    }

    private void run(Intent intent) throws Exception {
        Activity activity = open(intent);
        for (int i = 0; i < STEPS; i++) {
            // Runs everything due on the main looper within one step.
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            // Takes one pending start request off Robolectric's list, so each request is opened
            // only once, and at most one per step.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity opened = open(next);
                // When the intent resolves to nothing, the activity already being watched stays
                // the current one.
                activity = opened != null ? opened : activity;
            } else if (activity != null && !activity.isFinishing()
                    && (act(activity.getWindow().getDecorView()) || !describe(activity).equals(shown))) {
                // Reached when no start was pending and either the user acted (act runs first and
                // may change the screen) or the description differs from the last printed; a null
                // or finishing activity is neither acted on nor printed.
                show(activity);
            }
        }
        // Finishing every screen of this launch and idling lets their teardown run before the next
        // launch.
        for (Activity screen : screens) {
            screen.finish();
        }
        screens.clear();
        ShadowLooper.idleMainLooper();
        // Start requests left over are dropped so the next launch does not open them.
        shadowOf(app).clearNextStartedActivities();
    }

    private Activity open(Intent intent) throws Exception {
        // Resolves explicit and implicit intents alike through the manifest; null means no
        // activity answers the intent.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("---- asks for " + intent + ": nothing answers it");
            return null;
        }
        String name = info.activityInfo.name;
        System.out.println("---- asks for " + (intent.getAction() != null ? intent.getAction() : name));
        Class<? extends Activity> cls;
        try {
            // A class named in the manifest but absent from the classpath is reported and skipped
            // instead of failing the run.
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("     " + name + " is not in this build");
            return null;
        }
        // setup() takes the activity through create, start, resume and visible, so it has a window
        // to describe and draw.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        screens.add(activity);
        show(activity);
        return activity;
    }

    /** The user's part, on a screen with a pager: turn it to its last page, then press the button there. */
    private boolean act(View root) {
        ViewPager pager = find(root, ViewPager.class);
        if (pager == null) {
            return false;
        }
        // Pages are counted from 0; while the current page is not the last, one page is turned per
        // step, without animation.
        if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            // Adding 2 prints the one-based number of the page being turned to: from index 0 it
            // prints page 2.
            System.out.println("     (user turns to page " + (pager.getCurrentItem() + 2) + ")");
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            return true;
        }
        // The button is looked for only inside the pager and only among views on screen, so it
        // belongs to the displayed page.
        Button button = find(pager, Button.class);
        if (button == null) {
            return false;
        }
        System.out.println("     (user presses \"" + button.getText() + "\")");
        button.performClick();
        return true;
    }

    /**
     * Depth-first search for the first on-screen view of the given type; a view not on screen
     * returns null before its children are visited, so a hidden subtree is skipped whole.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (!onScreen(view)) {
            return null;
        }
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        shown = describe(activity);
        System.out.println("==== screen " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + ":" + shown);
        // A view not yet laid out has zero size and cannot back a bitmap, so it is printed but not
        // pictured.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // %02d pads the counter, so the third picture of an activity class X is 03-X.png.
            File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static String describe(Activity activity) {
        StringBuilder texts = new StringBuilder();
        describe(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /**
     * Appends in tree order: a shown web view as its URL, a pager as its one-based page and page
     * count, non-empty text (buttons marked), and a leaf with a background but no image drawable
     * as [dot] if at most 64 pixels wide, else [picture]; group children follow.
     */
    private static void describe(View view, StringBuilder out) {
        // Checked before onScreen, with isShown alone, because a web view that lays out nothing
        // would fail the visible-rectangle test.
        if (view instanceof WebView && view.isShown()) {
            // Robolectric's web view loads and lays out nothing: it is shown by the page it was given.
            out.append(" [web page ").append(((WebView) view).getUrl()).append("]");
            return;
        }
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            out.append(" [page ").append(pager.getCurrentItem() + 1).append(" of ")
                    .append(pager.getAdapter().getCount()).append("]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof Button ? " [button \"" : " \"").append(((TextView) view).getText())
                    .append(view instanceof Button ? "\"]" : "\"");
        } else if (!(view instanceof ViewGroup) && view.getBackground() != null
                && !(view instanceof ImageView && ((ImageView) view).getDrawable() != null)) {
            out.append(view.getWidth() <= 64 ? " [dot]" : " [picture]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * On screen means shown (the view and all its ancestors visible and attached) and having a
     * non-empty visible rectangle, which leaves out zero-size views and views clipped out
     * entirely.
     */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
