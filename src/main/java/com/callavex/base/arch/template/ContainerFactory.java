/*
 * Builds a container view by reflection from the class name registered for a view type.
 */
package com.callavex.base.arch.template;

import android.content.Context;
import android.util.Log;

public class ContainerFactory {
    private static final String TAG = "lyy";

    /**
     * create a new ViewGroup to display the entity.
     *
     * @param context
     * @param type
     * @return
     */
    public static ContainerBase build(Context context, int type) {
        String className = ContainerDefine.getClassName(type);
        try {
            // The named class needs a public constructor taking only a Context; an unknown type, a
            // missing class or a throwing constructor is logged and yields null.
            return (ContainerBase) Class.forName(className).getConstructor(Context.class)
                    .newInstance(context);
        } catch (Throwable e) {
            Log.e(TAG, "ContainerFactory type:" + type, e);
            e.printStackTrace();
            return null;
        }
    }


}
