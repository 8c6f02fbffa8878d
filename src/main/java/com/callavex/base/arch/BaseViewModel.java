/*
 * Base AndroidViewModel that reports loading state and general events through two SingleLiveEvent
 * fields the UI observes. Subclasses call showLoading, hideLoading or postEvent; each posts a new
 * value, and onCleared also drops this object's RxBus subscriptions.
 */
package com.callavex.base.arch;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.callavex.base.arch.event.LoadingEvent;
import com.callavex.base.arch.event.SingleLiveEvent;
import com.callavex.base.arch.event.VmEvent;
import com.callavex.base.rxhttp.RxBus;

/**
 * ViewModel基类
 */
public class BaseViewModel extends AndroidViewModel {
    private static final String TAG = "lyy";

    private SingleLiveEvent<LoadingEvent> mLoadingEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<VmEvent> mVmEvent = new SingleLiveEvent<>();

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    // 加载事件
    protected SingleLiveEvent<LoadingEvent> getLoadingEvent() {
        return mLoadingEvent;
    }

    // 事件
    public SingleLiveEvent<VmEvent> getVmEvent() {
        return mVmEvent;
    }

    // 显示加载动画框
    protected void showLoading(int resId) {
        // postValue lets this be called from a background thread; the flag true with resId marks
        // loading as shown.
        mLoadingEvent.postValue(new LoadingEvent(true, resId));
    }

    // 隐藏加载动画框
    protected void hideLoading() {
        // Hiding sends false with a resource id of 0, since no text is needed.
        mLoadingEvent.postValue(new LoadingEvent(false, 0));
    }

    protected void postEvent(VmEvent vmEvent) {
        mVmEvent.postValue(vmEvent);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // RxBus 订阅随 ViewModel 结束，之后的事件留给下一个订阅者
        RxBus.unsubscribe(this);
    }
}
