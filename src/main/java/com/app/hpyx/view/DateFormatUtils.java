package com.app.hpyx.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts between epoch milliseconds and "yyyy-MM-dd" (or "yyyy-MM-dd HH:mm" with
 * showTimeWithHM) text in the device's time zone.
 */
public class DateFormatUtils {
    private static final String DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_PATTERN_YMD_HM = "yyyy-MM-dd HH:mm";

    /**
     * Returns 0 when the text does not match the pattern.
     */
    public static long str2Long(String dateStr, boolean showTimeWithHM) {
        try {
            return new SimpleDateFormat(showTimeWithHM ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD, Locale.CHINA)
                    .parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String long2Str(long timestamp, boolean showTimeWithHM) {
        return new SimpleDateFormat(showTimeWithHM ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD, Locale.CHINA)
                .format(new Date(timestamp));
    }
}
