/*
 * Hosts a single fragment in the layout's fragment container. createFragment is called only when
 * the container holds no fragment, and this is checked in both onCreate and onStart.
 */
package com.callavex.base.arch;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 只承载一个 Fragment 的 Activity：createFragment() 放在 R.id.fragment_container 中。
 * The fragment is put back when the activity starts again after it was removed.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    public abstract Fragment createFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // After a configuration change or a process restore, super.onCreate has already recreated
        // the old fragment, so the check finds it and createFragment is not called.
        addFragmentIfAbsent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        addFragmentIfAbsent();
    }

    private void addFragmentIfAbsent() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            // commitNow adds the fragment at once, so the check in onStart right after onCreate
            // already sees it and does not add a second one.
            fragmentManager.beginTransaction().add(R.id.fragment_container, createFragment()).commitNow();
        }
    }
}
