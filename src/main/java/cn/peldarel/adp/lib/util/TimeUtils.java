package cn.peldarel.adp.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /** Formats a time given in seconds. */
    public static String formatTime(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }
}
