/*
 * Turns loading events into one tip dialog. Each event first dismisses any dialog this observer is
 * showing. A show event then builds and shows a new loading dialog whose text is the event's
 * string resource, so repeated show events replace the dialog instead of stacking it.
 */
package com.callavex.base.arch;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.callavex.base.arch.event.LoadingEvent;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Shows a loading dialog with the event's text, and hides it, for VmBaseActivity and VmBaseFragment.
 */
class LoadingDialogObserver implements Observer<LoadingEvent> {
    private final Context mContext;
    private QMUITipDialog mDialog;

    LoadingDialogObserver(Context context) {
        mContext = context;
    }

    @Override
    public void onChanged(LoadingEvent loadingEvent) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // A null event, or one whose isShow is false, only hides the dialog.
        if (loadingEvent != null && loadingEvent.isShow()) {
            mDialog = new QMUITipDialog.Builder(mContext)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(mContext.getString(loadingEvent.getResId()))
                    .create();
            mDialog.show();
        }
    }
}
