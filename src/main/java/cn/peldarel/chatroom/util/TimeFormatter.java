package cn.peldarel.chatroom.util;

/** A duration in seconds as mm:ss, or h:mm:ss from an hour on. */
public class TimeFormatter {

    public static String format(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }
}
