/*
 * Builds and shows an AlertDialog in one call, choosing each button's label from the given text or
 * the platform's own strings, and running the matching task through a null-safe helper.
 */
package cn.peldarel.baobao.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A confirm dialog: confirm and cancel run their tasks; an empty button text reads OK / Cancel.
 */
public class DialogHelper {

    public static AlertDialog showConfirmDialog(Activity activity, boolean cancelable, String title, String content,
                                                final Runnable onConfirm, final Runnable onCancel,
                                                String confirmText, String cancelText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
                .setCancelable(cancelable);
        if (confirmText == null || confirmText.isEmpty()) {
            builder.setPositiveButton(android.R.string.ok, (d, w) -> run(onConfirm));
        } else {
            builder.setPositiveButton(confirmText, (d, w) -> run(onConfirm));
        }
        if (cancelText == null || cancelText.isEmpty()) {
            builder.setNegativeButton(android.R.string.cancel, (d, w) -> run(onCancel));
        } else {
            builder.setNegativeButton(cancelText, (d, w) -> run(onCancel));
        }
        // show creates and displays the dialog; dismissing it by back or an outside touch, when
        // cancelable, runs neither task, since no cancel listener is set.
        return builder.show();
    }

    /**
     * A null task is skipped, so either button may have no action.
     */
    private static void run(Runnable task) {
        if (task != null) {
            task.run();
        }
    }
}
