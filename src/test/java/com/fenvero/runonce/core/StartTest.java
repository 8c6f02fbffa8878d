/*
 * Drives the app's first-run flow from its launcher intent, and launch resolves each started
 * intent to its activity class and sets it up, so every step follows the intent the previous
 * screen actually sent. One test runs with no stored firstLaunch flag: the splash finishes at once
 * into a two-page guide, and the button on the guide's last page clears the flag and opens the
 * main action. The other test stores the flag as false first: the splash stays up until 500 ms of
 * main-looper time pass, then opens the main action inside the app's own package.
 */
package com.fenvero.runonce.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launch(Intent intent) throws Exception {
        // Resolving through the package manager, instead of naming a class, checks that the intent
        // matches a declared activity; a null resolution fails here with a NullPointerException.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup() carries the activity through create, start and resume, so anything it starts in
        // those steps is already recorded on the application shadow.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void firstLaunchShowsTheGuideAndItsButtonOpensTheMainPage() throws Exception {
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(splash.isFinishing());
        Activity guide = launch(shadowOf(app).getNextStartedActivity());
        assertEquals(GuideActivity.class, guide.getClass());

        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) guide.findViewById(R.id.indicator)).getChildCount());
        // Passing false jumps to the page without the smooth-scroll animation; idling the main
        // looper then lets the pager lay out the second page so its button can be found.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        View home = pager.getChildAt(1).findViewById(R.id.btn_home);
        // Only the last page shows the home button; the first page keeps it hidden.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.btn_home).getVisibility());
        assertEquals(View.VISIBLE, home.getVisibility());

        home.performClick();
        assertFalse(CoreModule.getInstance().getConfiguration().getBoolean("firstLaunch", true));
        assertEquals("com.fenvero.runonce.action.main", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchShowsTheSplashThenOpensTheMainPage() throws Exception {
        CoreModule.getInstance().getConfiguration().putBoolean("firstLaunch", false, true);
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertFalse(splash.isFinishing());
        // Nothing has been started yet, because the main page waits for the splash delay.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Advancing the main looper by 500 ms runs the delayed start.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.fenvero.runonce.action.main", main.getAction());
        assertEquals(app.getPackageName(), main.getPackage());
        assertTrue(splash.isFinishing());
    }
}
