// Stand-in for the Easemob chat SDK 2.x (its server can't be had): the message time format of its DateUtils.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** "HH:mm" today, "昨天 HH:mm" (or "MM-dd HH:mm") yesterday, "M月d日 HH:mm" (or "MM-dd HH:mm") before. */
    public static String getTimestampString(Date date) {
        boolean chinese = Locale.getDefault().getLanguage().contains("zh");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        long time = date.getTime();
        String format;
        if (time >= today && time < today + 86400000L) {
            format = "HH:mm";
        } else if (time >= today - 86400000L && time < today) {
            format = chinese ? "昨天 HH:mm" : "MM-dd HH:mm";
        } else {
            format = chinese ? "M月d日 HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }
}
