/*
 * Lets Room store Date values as epoch milliseconds in a Long column and read them back; null
 * passes through unchanged both ways.
 */
package com.fenvero.runonce.core;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room 类型转换：日期存为毫秒数
 */
public class CoreTypeConverter {

    @TypeConverter
    public static Date toDate(Long time) {
        return time == null ? null : new Date(time);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }
}
