/*
 * isNotEmpty is false only for null and "", and true for spaces.
 */
package cn.peldarel.adk.core.util;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
