/*
 * Formats the current time with the given DateFormat; DateFormat is not synchronized, so one
 * format should not be used by two threads at once.
 */
package com.callavex.base.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static String getNowString(DateFormat format) {
        return format.format(new Date());
    }
}
