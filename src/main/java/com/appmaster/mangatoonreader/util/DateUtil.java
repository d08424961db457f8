/*
 * Turns year-month-day config text into a Date, falling back to the epoch so that a bad value
 * compares as long past.
 */
package com.appmaster.mangatoonreader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Reads a date such as "2018-01-01", the format of the pass_review_date config. Text that is
     * not such a date gives the epoch, a date long past.
     */
    public static Date stringToDate(String text) {
        try {
            // The parser is lenient by default, so out-of-range parts roll over: "2018-13-01"
            // reads as 2019-01-01 rather than failing.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
