/*
 * Opens screens in this app, either by intent action or as a BusinessWebViewActivity that loads a
 * URL with the top bar and back button on. Both routes go through start, which adds the new-task
 * flag when the caller is not an Activity.
 */
package com.fenvero.runonce.core.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvero.runonce.core.jshandler.BusinessWebViewActivity;

/**
 * 页面路由：按 action 打开本应用内的页面
 */
public class Router {

    public static void openPage(Context context, String action) {
        Intent intent = new Intent(action);
        // Restricting the intent to this package keeps the implicit action from resolving to other
        // apps' activities.
        intent.setPackage(context.getPackageName());
        start(context, intent);
    }

    /**
     * 在带顶栏和返回键的网页中打开 url
     */
    public static void gotoCommonWebView(Context context, String url) {
        Intent intent = new Intent(context, BusinessWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("show_top_bar", true);
        intent.putExtra("show_back", true);
        start(context, intent);
    }

    // A context that is not an activity has no task to start in.
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
