/*
 * A static helper over android.util.Base64 whose output keeps the = padding.
 */
package cn.peldarel.adk.core.util;

import android.util.Base64;

public class ByteUtils {

    /** Base64, no line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
