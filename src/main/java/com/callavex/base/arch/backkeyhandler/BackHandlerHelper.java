/*
 * Offers a back press to fragments depth first. Within each manager the most recently added
 * visible fragment is tried first, and its children are asked before the fragment itself. The
 * search stops at the first fragment that consumes the press.
 */
package com.callavex.base.arch.backkeyhandler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * 把返回键分发给可见的 BackHandledFragment，子 Fragment 优先
 */
public class BackHandlerHelper {

    /**
     * @return true if a fragment consumed the back press
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // Scanning from the end visits the last added fragment first: with fragments A then B both
        // visible, B and B's children are asked before A.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // An invisible fragment is skipped together with all of its children.
            if (!fragment.isVisible()) {
                continue;
            }
            if (handleBackPress(fragment.getChildFragmentManager())) {
                return true;
            }
            if (fragment instanceof BackHandledFragment
                    && ((BackHandledFragment) fragment).interceptBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
