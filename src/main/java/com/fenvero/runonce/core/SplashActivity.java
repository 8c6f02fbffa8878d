/*
 * Chooses the first screen from a preferences flag that defaults to true. On first launch it opens
 * the guide and finishes at once. Otherwise it shows the splash layout and, after 500
 * milliseconds, opens the main page and finishes. The delay runs through a Handler that holds the
 * activity only weakly, so nothing is launched once the activity has been collected.
 */
package com.fenvero.runonce.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvero.runonce.core.router.Router;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {

    private static final int LAUNCH_DELAY = 500;

    private boolean mIsFirstLaunch;
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh install with no stored value takes the guide path; GuideActivity writes false
        // when its last-page button is pressed.
        mIsFirstLaunch = CoreModule.getInstance().getConfiguration().getBoolean("firstLaunch", true);

        if (mIsFirstLaunch) {
            GuideActivity.start(this);
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            QMUIStatusBarHelper.translucent(this);
            mHandler = new MyHandler(this);
            mHandler.launchApp();

        }
    }

    /**
     * Static nested class, so the handler keeps no implicit reference to the activity; the weak
     * reference is its only link.
     */
    static class MyHandler extends Handler {

        private WeakReference<Activity> mContextWeakReference;

        MyHandler(Activity activity) {
            mContextWeakReference = new WeakReference<Activity>(activity);
        }

        void launchApp(){
            // The no-argument Handler binds to the creating thread's looper, here the main thread,
            // so the delayed task runs on the UI thread.
            postDelayed(() -> {
                Activity activity = mContextWeakReference.get();
                if (activity != null) {
                    // get() is called again here, while the local strong reference keeps the
                    // activity reachable for the whole block.
                    Router.openPage(mContextWeakReference.get(), "com.fenvero.runonce.action.main");
                    activity.finish();
                }
            }, LAUNCH_DELAY);
        }
    }
}
