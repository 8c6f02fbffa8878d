/*
 * Base activity whose onCreate runs fixed setup hooks after the platform call: prepare, variables,
 * views with the saved state, finish, then data loading. The overridden setContentView applies
 * portrait locking and a translucent status bar according to two overridable flags.
 */
package com.callavex.base.arch;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.callavex.base.arch.helper.StatusBarHelper;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitPrepare();
        initVariables();
        initViews(savedInstanceState);
        onInitFinish();
        loadData();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // These flags are read only when the layout is set, so a subclass gets them by calling
        // setContentView, usually from initViews.
        if (orientationPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (supportTranslucent()) {
            StatusBarHelper.translucent(this);
        }
    }

    // 准备操作
    protected void onInitPrepare() {

    }

    // 初始化变量
    protected abstract void initVariables();

    // 初始化视图
    protected abstract void initViews(Bundle savedInstanceState);

    // 完成初始化后需要进行的操作
    protected void onInitFinish() {

    }

    // 加载数据
    protected abstract void loadData();

    // 设置是否强制竖屏
    protected boolean orientationPortrait() {
        return true;
    }

    // 是否支持透明状态栏
    protected boolean supportTranslucent() {
        return false;
    }
}
