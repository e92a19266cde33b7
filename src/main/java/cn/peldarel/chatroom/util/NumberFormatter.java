package cn.peldarel.chatroom.util;

/** Counts as shown: up to 9999 as they are, then in 万 with one decimal. */
public class NumberFormatter {

    public static String format(long number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        return String.format("%.1f万", number / 10000.0);
    }
}
