/*
 * Shows or hides the soft keyboard for a view, and starts picker or camera activities from a
 * fragment so the result returns to that fragment's onActivityResult with the given request code.
 */
package cn.peldarel.adp.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard, and picking or taking a picture for a fragment's result.
 */
public class SystemUtils {

    public static void showSoftKeyPad(Context context, View view) {
        if (view != null) {
            // Focus is taken first because the input method shows for the focused view.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyPad(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The hide request goes through the view's window token, so the view must be attached
            // to a window for it to take effect.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The camera writes the photo to FileUtils.getFile(fileName). */
    public static void takePhoto(Fragment fragment, int requestCode, String fileName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getFile(fileName)));
        fragment.startActivityForResult(intent, requestCode);
    }
}
