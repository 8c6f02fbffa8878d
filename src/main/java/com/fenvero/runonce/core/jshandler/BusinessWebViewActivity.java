/*
 * Shows one BusinessWebViewFragment built from the launching intent's extras, sets a translucent
 * status bar, and registers the faceIdentify JS handler on the fragment before returning it.
 */
package com.fenvero.runonce.core.jshandler;

import androidx.fragment.app.Fragment;

import com.fenvero.runonce.core.jshandler.handler.JSFaceIdentifyHandler;
import com.callavex.base.arch.SingleFragmentActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class BusinessWebViewActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        QMUIStatusBarHelper.translucent(this);
        BusinessWebViewFragment businessWebViewFragment = BusinessWebViewFragment.newInstance(getIntent().getExtras());
        businessWebViewFragment.registerHandler("faceIdentify", new JSFaceIdentifyHandler());
        return businessWebViewFragment;
    }
}
