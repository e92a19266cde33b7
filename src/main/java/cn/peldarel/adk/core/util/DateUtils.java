package cn.peldarel.adk.core.util;

import java.util.Calendar;

public class DateUtils {

    public static String getDefaultPattern() {
        return "yyyy-MM-dd HH:mm";
    }

    /** Calendar days between two instants, in local time; 0 on the same day. */
    public static int daysBetween(long time1, long time2) {
        return (int) Math.abs(dayNumber(time1) - dayNumber(time2));
    }

    private static long dayNumber(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return (time + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }
}
