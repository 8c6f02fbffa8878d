/*
 * Base fragment whose onCreateView runs setup hooks in order (prepare, variables, views, finish,
 * load data) and may wrap the subclass's view in a window-insets layout for full-screen display.
 * The resulting root is stored in mBaseView and returned. It also adds a guarded way to finish the
 * host activity.
 */
package com.callavex.base.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callavex.base.arch.backkeyhandler.BackHandledFragment;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends BackHandledFragment {
    // fragment的根布局
    private View mBaseView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        onInitPrepare();
        initVariables();
        View view = initViews(inflater, container, savedInstanceState);
        // A null view from the subclass returns early, skipping wrapping, onInitFinish and
        // loadData.
        if (view == null) {
            return null;
        }

        if (translucentFull()) {
            // If the subclass already supplies a QMUIWindowInsetLayout it is used as the root
            // directly; any other view is placed inside a new one, filling it in both directions.
            if (view instanceof QMUIWindowInsetLayout) {
                // 子类使用了全面屏适配
                view.setFitsSystemWindows(false);
                mBaseView = view;
            } else {
                // 子类没有使用全面屏适配，那就由这个方法帮它全面屏
                mBaseView = new QMUIWindowInsetLayout(getActivity());
                ((QMUIWindowInsetLayout) mBaseView).addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            mBaseView = view;
        }

        // Every root ends up fitting system windows, and insets are requested again from the
        // activity window so the new root gets them before the finish and load hooks run.
        mBaseView.setFitsSystemWindows(true);
        QMUIViewHelper.requestApplyInsets(getActivity().getWindow());
        onInitFinish();
        loadData();
        return mBaseView;
    }

    // 初始化变量
    protected abstract void initVariables();

    // 初始化视图
    protected abstract View initViews(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState);

    // 初始化完成后需要进行的操作
    protected void onInitFinish() {

    }

    // 准备操作
    protected void onInitPrepare() {

    }

    // 加载数据
    protected abstract void loadData();

    // 关闭Activity
    protected void closeActivity() {
        // Finishes only when attached to a live activity that is not already finishing, so
        // repeated calls do nothing.
        if (getActivity() != null && !getActivity().isFinishing() && this.isAdded()) {
            getActivity().finish();
        }
    }

    // 是否全面屏
    protected boolean translucentFull() {
        return true;
    }
}
