/*
 * Checks that values put through one AppSharedPreferences instance are read back by a new instance
 * opened with the same name, that a key never stored yields the caller's default, and that an
 * instance opened with another name sees none of the stored values.
 */
package com.callavex.base.arch.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSharedPreferencesTest {

    @Test
    public void storedValuesReadBackFromAnotherInstanceOfTheSameFile() {
        Context context = RuntimeEnvironment.getApplication();
        AppSharedPreferences prefs = new AppSharedPreferences(context, "xjpublic");
        prefs.putBoolean("firstLaunch", false, true);
        // The third argument is false here and true on the other two puts, yet the assertions
        // below expect all three values to read back from a fresh instance.
        prefs.putFloat("photoCardThresholdCommon", 72.5f, false);
        prefs.putInt("faceCompareFailTimes", 2, true);

        AppSharedPreferences again = new AppSharedPreferences(context, "xjpublic");
        assertFalse(again.getBoolean("firstLaunch", true));
        assertEquals(72.5f, again.getFloat("photoCardThresholdCommon", 80f), 0f);
        assertEquals(2, again.getInt("faceCompareFailTimes", 0));
        assertEquals(60f, again.getFloat("photoCardThresholdSpecial", 60f), 0f);
        assertEquals(0, new AppSharedPreferences(context, "other").getInt("faceCompareFailTimes", 0));
    }
}
