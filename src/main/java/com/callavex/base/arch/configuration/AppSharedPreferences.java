/*
 * Wraps one private preferences file chosen by name. Getters pass their default straight through.
 * Each setter makes its own editor holding one value and hands it to save, which writes it either
 * at once or in the background.
 */
package com.callavex.base.arch.configuration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装；commitNow 为 true 时同步写入，否则异步 apply
 */
public class AppSharedPreferences {

    private final SharedPreferences mPreferences;

    public AppSharedPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app, and the same name always opens the same file.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Reading a key that was stored with another type makes SharedPreferences throw
        // ClassCastException.
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value, boolean commitNow) {
        save(mPreferences.edit().putBoolean(key, value), commitNow);
    }

    public float getFloat(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public void putFloat(String key, float value, boolean commitNow) {
        save(mPreferences.edit().putFloat(key, value), commitNow);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value, boolean commitNow) {
        save(mPreferences.edit().putInt(key, value), commitNow);
    }

    /**
     * commit blocks the caller until the file is written, while apply returns at once; either way,
     * later getters in this process see the new value straight away.
     */
    private void save(SharedPreferences.Editor editor, boolean commitNow) {
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
