/*
 * Joins all the arguments into one message and writes it with android.util.Log at the chosen
 * priority, under the global tag, which a leading string can extend.
 */
package com.callavex.base.utils;

import android.util.Log;

/**
 * 日志工具：第一个参数在多于一个参数时作为标签，Throwable 参数打印其堆栈
 */
public final class LogUtils {

    private static final Config CONFIG = new Config();

    private LogUtils() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static void v(Object... contents) {
        log(Log.VERBOSE, contents);
    }

    public static void d(Object... contents) {
        log(Log.DEBUG, contents);
    }

    public static void i(Object... contents) {
        log(Log.INFO, contents);
    }

    public static void e(Object... contents) {
        log(Log.ERROR, contents);
    }

    private static void log(int priority, Object... contents) {
        String tag = CONFIG.globalTag;
        int start = 0;
        // A lone string is the message, not a tag. So e("ImageUtils", "save x", ex) logs under
        // LogUtils-ImageUtils, with save x followed by a newline and the stack trace, while
        // e("save x") uses the tag LogUtils.
        if (contents.length > 1 && contents[0] instanceof String) {
            tag = tag + "-" + contents[0];
            start = 1;
        }
        StringBuilder msg = new StringBuilder();
        for (int i = start; i < contents.length; i++) {
            Object content = contents[i];
            // Other arguments are joined with no separator, and a null argument appears as the
            // text null.
            msg.append(content instanceof Throwable ? "\n" + Log.getStackTraceString((Throwable) content)
                    : String.valueOf(content));
        }
        Log.println(priority, tag, msg.toString());
    }

    public static final class Config {
        private String globalTag = "LogUtils";

        public Config setGlobalTag(String tag) {
            globalTag = tag;
            return this;
        }
    }
}
