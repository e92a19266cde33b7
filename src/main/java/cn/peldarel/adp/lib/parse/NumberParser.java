/*
 * Parses a long, returning the given default for null, empty, malformed or out-of-range text.
 */
package cn.peldarel.adp.lib.parse;

public class NumberParser {

    public static long parseLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
