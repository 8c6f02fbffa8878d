/*
 * Makes the activity's status bar transparent by handing the work to the QMUI status bar helper.
 */
package com.callavex.base.arch.helper;

import android.app.Activity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * 状态栏工具
 */
public class StatusBarHelper {

    // 沉浸式（透明）状态栏
    public static void translucent(Activity activity) {
        QMUIStatusBarHelper.translucent(activity);
    }
}
