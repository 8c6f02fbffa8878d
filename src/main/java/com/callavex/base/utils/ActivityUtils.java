/*
 * Keeps an ordered list of living activities, driven by application lifecycle callbacks. Creation
 * and each resume move an activity to the end and destruction removes it, so the end holds the
 * latest one. getTopActivity reads from the end and passes over activities that are finishing. The
 * list stays empty until init has been called with the application.
 */
package com.callavex.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * 记录存活的 Activity，最后恢复（或创建）的在栈顶
 */
public final class ActivityUtils {

    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();

    private ActivityUtils() {
    }

    static void init(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                toTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                toTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }
        });
    }

    /**
     * Removing first keeps each activity in the list only once: with A, B listed, resuming A gives
     * B, A.
     */
    private static void toTop(Activity activity) {
        ACTIVITIES.remove(activity);
        ACTIVITIES.addLast(activity);
    }

    /**
     * The most recently resumed activity that is not finishing, or null.
     */
    public static Activity getTopActivity() {
        // A finishing activity can stay listed until its onActivityDestroyed, so it is skipped
        // here.
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            Activity activity = ACTIVITIES.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }
}
