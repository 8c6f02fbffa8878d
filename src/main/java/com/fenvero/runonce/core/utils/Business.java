/*
 * Derives an age in whole years from the birth date embedded in an ID number. getAgeByIDNumber
 * takes the date digits from a 15- or 18-character number, parses them as yyyyMMdd and hands the
 * Date to getAgeByDate. getAgeByDate compares calendar year, month and day with today. Both return
 * -1 for unusable input.
 */
package com.fenvero.runonce.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class  Business {

    private final static int invalidAge = -1;


    /**
     * 通过身份证号码获取年龄或则不合法information
     */
    public static int getAgeByIDNumber(String IDNumber) {
        String dateS;
        // A 15-character number holds a two-digit year at positions 6 to 11, so 800101 becomes
        // 19800101; an 18-character number already holds the full 19800101 at positions 6 to 13. A
        // null argument throws here.
        if (IDNumber.length() == 15) {
            dateS = "19" + IDNumber.substring(6, 12);
        } else if (IDNumber.length() == 18) {
            dateS = IDNumber.substring(6, 14);
        } else {
            return invalidAge;
        }
        // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls into a
        // later date instead of raising ParseException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = simpleDateFormat.parse(dateS);
            return getAgeByDate(date);
        } catch (ParseException e) {
            return invalidAge;
        }
    }


    /**
     * 计算年龄
     */
    public static int getAgeByDate(Date date) {
        Calendar currentcalendar = Calendar.getInstance();
        long currenttimemillis = currentcalendar.getTimeInMillis();
        long birtimemillis = date.getTime();
        long timeDeff = currenttimemillis - birtimemillis;
        // A birth instant after now yields -1 rather than a negative age.
        if (timeDeff < 0) {
            return invalidAge;
        } else {
            int currenYear = currentcalendar.get(Calendar.YEAR);
            int currentMonth = currentcalendar.get(Calendar.MONTH);
            int currentDay = currentcalendar.get(Calendar.DAY_OF_MONTH);
            Calendar bircalendar = Calendar.getInstance();
            bircalendar.setTime(date);
            int birYear = bircalendar.get(Calendar.YEAR);
            int birMonth = bircalendar.get(Calendar.MONTH);
            int birDay = bircalendar.get(Calendar.DAY_OF_MONTH);
            int age = currenYear - birYear;
            // Subtract one if this year's birthday is still ahead: current month 4 and birth month
            // 6 gives age minus one; with equal months, day 10 against birth day 11 also gives
            // minus one; MONTH is zero-based on both sides, so the comparison holds.
            if (currentMonth <= birMonth) {
                if (currentMonth == birMonth) {
                    if (currentDay < birDay) {
                        age = age - 1;
                    }
                } else {
                    age = age - 1;
                }
            }
            return age;
        }
    }


}
