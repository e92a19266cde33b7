/*
 * Shows the current portrait and lets the user pick an image from the gallery or take a photo.
 * Either result is sent to EditPortraitActivity for editing, and the edited image comes back as
 * bytes. The edited image is decoded, displayed, kept as portraitBitmap, and flagged through
 * portraitChanged. The host activity reads getPortrait and isPortraitChanged to decide whether to
 * upload.
 */
package cn.peldarel.baobao.personal.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.peldarel.adk.base.mananger.UserInfoManager;
import cn.peldarel.adk.core.BaseFragment;
import cn.peldarel.adk.core.image.ImageOptions;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.core.widget.BBImageView;
import cn.peldarel.adp.lib.util.FileUtils;
import cn.peldarel.adp.lib.util.SystemUtils;
import cn.peldarel.baobao.personal.EditPortraitActivity;
import cn.peldarel.baobao.res.R;
import cn.peldarel.sweetcone.data.User;

import java.io.File;

public class PortraitFragment extends BaseFragment {

    private View selectImageView;
    private View takePhotoView;
    private String photoPath;
    private BBImageView portraitView;
    private boolean portraitChanged = false;// 头像是否被修改过
    private Bitmap portraitBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.profile_portrait_layout, null);
        selectImageView = layout.findViewById(R.id.select_image);
        takePhotoView = layout.findViewById(R.id.take_photo);
        portraitView = (BBImageView) layout.findViewById(R.id.portrait);
        // DEFAULT_SUFFIX applies unless a remote portrait is loaded, in which case PORTRAIT_SUFFIX
        // replaces it just before loading.
        portraitView.setSuffix(ImageOptions.DEFAULT_SUFFIX);

        selectImageView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);

        User user = UserInfoManager.getInstance().getUser();
        if (user != null && StringUtils.isNotEmpty(user.userBase.portraitUrl)) {
            portraitView.setSuffix(ImageOptions.PORTRAIT_SUFFIX);
            portraitView.setImageID(user.userBase.portraitUrl);
            portraitView.loadImage();
        } else {
            portraitView.setImageResource(R.drawable.tx_my_blank);
        }

        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v == selectImageView) {
            SystemUtils.pickImage(this, 12);
        } else if (v == takePhotoView) {
            // The file name is built from the current time in milliseconds. It is kept in
            // photoPath so the capture result can locate the file when the returned intent carries
            // no URI.
            photoPath = System.currentTimeMillis() + ".jpg";
            SystemUtils.takePhoto(this, 3, photoPath);
        }
    }

    public void setPortrait(Bitmap bitmap) {
        portraitBitmap = bitmap;
        portraitView.setImageBitmap(portraitBitmap);
    }

    public Bitmap getPortrait() {
        return portraitBitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, so portraitChanged and the shown image stay as
        // they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 3:
                // The capture result may arrive without an intent. An empty one lets the getData
                // check below fall through to the saved file path.
                if (data == null) {
                    data = new Intent();
                }

                Uri selectImageUri = null;
                if (data.getData() != null) {
                    selectImageUri = data.getData();
                } else if (StringUtils.isNotEmpty(photoPath)) {
                    File photoFile = FileUtils.getFile(this.photoPath);
                    if (photoFile.exists()) {
                        selectImageUri = Uri.fromFile(photoFile);
                    }
                    // The path is cleared after one use, so a later capture result cannot pick up
                    // a previous photo.
                    this.photoPath = null;
                }
                // Camera and gallery results both go to the editor under request code 103.
                // selectImageUri is still null if there was neither a returned URI nor an existing
                // file.
                EditPortraitActivity.start(this, selectImageUri, 103, 3);
                break;
            case 12:
                EditPortraitActivity.start(this, data.getData(), 103, 3);
                break;
            case 103:
                // The editor returns the edited image as a byte array under "data". It is decoded,
                // shown, and marked as changed so that the activity uploads it.
                byte[] imageData = data.getByteArrayExtra("data");
                portraitBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                setPortrait(portraitBitmap);
                portraitChanged = true;
                break;
        }
    }

    /**
     * Becomes true only after an edited image has returned under request code 103, and nothing in
     * this class resets it.
     */
    public boolean isPortraitChanged() {
        return portraitChanged;
    }
}
