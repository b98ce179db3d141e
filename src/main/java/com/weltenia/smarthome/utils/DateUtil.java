/*
 * Parses a date string with the given SimpleDateFormat pattern in the default locale, and returns
 * null instead of throwing when the text does not match.
 */
package com.weltenia.smarthome.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 按格式解析时间，失败返回null
     */
    public static Date parseDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
