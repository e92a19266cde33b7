/*
 * Short toasts from text or a string resource, and dip-to-pixel conversion.
 */
package cn.peldarel.adp.lib.util;

import android.content.Context;
import android.widget.Toast;

public class UiUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 =
        // 5.0, so 5 rather than 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
