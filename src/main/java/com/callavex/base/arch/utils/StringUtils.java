/*
 * Static string helpers: splitting and joining with a separator, regex checks for digits, letters,
 * dotted IPv4 addresses, phone numbers and URLs, and trimming a set of characters from either end.
 */
package com.callavex.base.arch.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * description StringUtils.java <br>
 */
public class StringUtils {

    private static StringUtils mStringUtils = new StringUtils();

    public static StringUtils getInstance() {
        return mStringUtils;
    }

    /**
     * The separator is a regular expression and trailing empty pieces are dropped, so "a,b,," with
     * "," gives [a, b]; empty content gives an empty list.
     */
    public static List<String> string2List(String content, String split) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return list;
        }

        if (TextUtils.isEmpty(split)) {
            list.add(content);
            return list;
        }

        String[] items = content.split(split);
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * Unlike string2List, empty content gives null here rather than an empty result.
     */
    public static String[] string2Array(String content, String split) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (TextUtils.isEmpty(split)) {
            return new String[]{content};
        }
        return content.split(split);
    }


    /**
     * Puts split only between items, so [a, b, c] with "-" gives "a-b-c"; a null item is appended
     * as the text "null".
     */
    public static String list2String(List<String> list, String split) {
        if (list == null) {
            return null;
        }

        if (list.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);
            if (i > 0) {
                sb.append(split);
            }
            sb.append(item);
        }

        return sb.toString();
    }

    public static boolean isNumeric(String str) {
        // 仅由 0-9 组成的字符串（含空串）
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Needs at least one ASCII letter; an empty string, or any digit, space or accented letter,
     * gives false.
     */
    public static boolean isAllLetters(String s) {
        if (!Pattern.compile("^[A-Za-z]+$").matcher(s).matches()) {
            return false;
        }
        return true;
    }

    public static boolean isIp(String value) {

        if (TextUtils.isEmpty(value)) {
            return false;
        }

        String ip =
                "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0"
                        + "-5])){3}";

        if (value.matches(ip)) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        // Exactly 11 digits whose first three come from the listed prefixes, e.g. "13812345678"
        // matches while "12012345678" does not.
        String pattern = "^((13[0-9])|(14[57])|(15([0-3]|[5-9]))|(17[013678])|(18[05-9]))\\d{8}$";

        if (phone.matches(pattern)) {
            return true;
        } else {
            return false;
        }
    }

    public static String trim(String value, String delChars) {
        return trimRight(trimLeft(value, delChars), delChars);
    }

    /**
     * delChars is a set of single characters, not a substring: trimLeft("-+ab-", "+-") gives
     * "ab-", and a value made only of those characters gives an empty string.
     */
    public static String trimLeft(String value, String delChars) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(delChars)) {
            return value;
        }

        for (int i = 0; i < value.length(); i++) {
            if (delChars.indexOf(value.charAt(i)) == -1) {
                return value.substring(i, value.length());
            }
        }

        return "";
    }

    public static String trimRight(String value, String delChars) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(delChars)) {
            return value;
        }

        for (int i = value.length() - 1; i >= 0; i--) {
            if (delChars.indexOf(value.charAt(i)) == -1) {
                return value.substring(0, i + 1);
            }
        }

        return "";
    }

    public static boolean endWithIgnoreCase(String value, String suffix) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(suffix)) {
            return false;
        }

        // Lower-cases both with the default locale before comparing, so "Photo.JPG" ends with
        // ".jpg".
        return value.toLowerCase().endsWith(suffix.toLowerCase());
    }

    public static boolean isValidUrl(String url){
        return Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url);
    }

}
