/*
 * Binds HKFaceDetectActivity's view fields and button clicks to the views of its layout, and later
 * removes those bindings. The constructor looks up every view by id and fails if a required view
 * is missing or has the wrong type. The next and restart buttons both forward their clicks to
 * onViewClicked. unbind clears the fields and listeners and may be called only once.
 */
package com.fenvero.runonce.core.system.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvero.runonce.core.R;

public class HKFaceDetectActivity_ViewBinding implements Unbinder {
    private HKFaceDetectActivity target;

    /**
     * Kept so that unbind can remove the click listeners set on these views.
     */
    private View nextClickView;
    private View restartClickView;

    @UiThread
    public HKFaceDetectActivity_ViewBinding(HKFaceDetectActivity target) {
        // Searches from the window's decor view, so setContentView must already have run before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HKFaceDetectActivity_ViewBinding(final HKFaceDetectActivity target, View source) {
        this.target = target;

        View view;
        target.mContentLl = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mContentLl'", LinearLayout.class);
        target.mStatusIv = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'mStatusIv'", ImageView.class);
        target.mResultTv = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'mResultTv'", TextView.class);
        target.mAvatarIv = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatarIv'", ImageView.class);
        target.mScoreTv = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mScoreTv'", TextView.class);
        // Looked up as a plain View first, so the same reference can be stored for unbind and
        // given the listener before it is cast to Button.
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextBtn' and method 'onViewClicked'");
        target.mNextBtn = Utils.castView(view, R.id.btn_next, "field 'mNextBtn'", Button.class);
        nextClickView = view;
        // DebouncingOnClickListener drops further clicks that arrive before the current one has
        // been handled, so a double tap does not run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_restart, "field 'mRestartBtn' and method 'onViewClicked'");
        target.mRestartBtn = Utils.castView(view, R.id.btn_restart, "field 'mRestartBtn'", Button.class);
        restartClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mForegoundIv = Utils.findRequiredViewAsType(source, R.id.iv_foreground, "field 'mForegoundIv'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        HKFaceDetectActivity target = this.target;
        // A second call throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentLl = null;
        target.mStatusIv = null;
        target.mResultTv = null;
        target.mAvatarIv = null;
        target.mScoreTv = null;
        target.mNextBtn = null;
        target.mRestartBtn = null;
        target.mForegoundIv = null;

        // Removing the listeners drops the anonymous classes' references to the activity.
        nextClickView.setOnClickListener(null);
        nextClickView = null;
        restartClickView.setOnClickListener(null);
        restartClickView = null;
    }
}
