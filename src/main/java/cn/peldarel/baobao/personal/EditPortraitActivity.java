/*
 * Screen that loads a picture from the Uri it was started with, shows it, and returns it to the
 * caller when the title bar's right button is tapped; start launches it for a fragment's result.
 */
package cn.peldarel.baobao.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.core.widget.TitleBar;
import cn.peldarel.adp.lib.util.BitmapUtils;
import cn.peldarel.baobao.res.R;

import java.io.InputStream;

/**
 * Shows the picked picture, scaled to at most 640 pixels a side; done returns it as JPEG bytes
 * under "data".
 */
public class EditPortraitActivity extends BaseActivity {
    private Bitmap bitmap;

    public static void start(Fragment fragment, Uri uri, int requestCode, int type) {
        Intent intent = new Intent(fragment.getActivity(), EditPortraitActivity.class);
        // The picture's Uri travels as the intent's data, which onCreate reads back.
        intent.setData(uri);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_portrait);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setText(R.string.personal_profile_portrait_upload);
        titleBar.setRightText(R.string.submit_done);
        bitmap = load(getIntent().getData());
        // A missing or unreadable picture closes the screen with a toast before the done listener
        // is set, so no result is set and the caller gets RESULT_CANCELED.
        if (bitmap == null) {
            showToast(getString(R.string.picture_load_fail));
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.portrait)).setImageBitmap(bitmap);
        titleBar.setRightClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("data", BitmapUtils.toBytes(bitmap, 85)));
            finish();
        });
    }

    private Bitmap load(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap picked = BitmapFactory.decodeStream(in);
            if (picked == null) {
                return null;
            }
            // The longer side is shrunk to 640 and the picture never enlarged: 1280x960 gives 0.5
            // and 640x480, while 320x200 gives min(1, 2) = 1 and keeps its size.
            float scale = Math.min(1f, 640f / Math.max(picked.getWidth(), picked.getHeight()));
            // Each side is at least 1 pixel, so 4000x2 scaled by 0.16 keeps height 1 instead of
            // rounding to 0.
            return Bitmap.createScaledBitmap(picked, Math.max(1, Math.round(picked.getWidth() * scale)),
                    Math.max(1, Math.round(picked.getHeight() * scale)), true);
        } catch (Exception e) {
            // Any failure opening or decoding the stream returns null, the same as a missing Uri.
            return null;
        }
    }
}
