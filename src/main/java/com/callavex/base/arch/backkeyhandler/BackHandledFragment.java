package com.callavex.base.arch.backkeyhandler;

import androidx.fragment.app.Fragment;

/**
 * 可处理返回键的 Fragment，由 BackHandlerHelper 分发
 */
public class BackHandledFragment extends Fragment {

    /**
     * @return true if the fragment consumed the back press
     */
    public boolean interceptBackPressed() {
        return false;
    }
}
