/*
 * Creates the subclass's view model in onInitPrepare, after the base preparation, and ties its
 * loading event to a dialog observer that lives as long as this activity.
 */
package com.callavex.base.arch;

/**
 * 带 ViewModel 的 Activity 基类：ViewModel 在 initVariables 之前创建，其加载事件显示/隐藏加载框
 */
public abstract class VmBaseActivity<T extends BaseViewModel> extends BaseActivity {
    private T mViewModel;

    protected abstract T createViewModel();

    public T getViewModel() {
        return mViewModel;
    }

    @Override
    protected void onInitPrepare() {
        super.onInitPrepare();
        mViewModel = createViewModel();
        mViewModel.getLoadingEvent().observe(this, new LoadingDialogObserver(this));
    }
}
