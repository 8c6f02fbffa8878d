/*
 * Static registry mapping int view types to container class names, shared by the whole process and
 * filled through addContainerType.
 */
package com.callavex.base.arch.template;

import android.util.Log;
import android.util.SparseArray;

public class ContainerDefine {
    private static final String TAG = "lyy";
    private static final SparseArray<String> mapClassName = new SparseArray<>();

    /**
     * Returns null for a type never registered; registering the same type again replaces its name.
     */
    public static String getClassName(int type) {
        Log.d(TAG, "getClassName: " + mapClassName.get(type));
        return mapClassName.get(type);
    }

    public static int getTypeCount() {
        return mapClassName.size();
    }

    public static void addContainerType(int type, String containerName) {
        mapClassName.put(type, containerName);
    }
}
