/*
 * Collects a nickname, a sex and an optional new avatar, then closes the host activity with
 * RESULT_OK. Clicks on the rows start pickers whose results come back through onActivityResult,
 * which fills the rows or decodes an edited portrait into avatarBitmap and sets hasNewAvatar.
 * submit() checks the rows and, with a new avatar, uploads the compressed bitmap. The upload
 * response's key is then sent in a user update, and the update response stores the returned
 * profile in UserManager and finishes. Both response handlers drop responses whose original
 * message tag differs from this fragment's unique id.
 */
package cn.peldarel.baobao.personal.phonelogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.core.BaseFragment;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.data.UserProfileData;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.lib.util.BitmapUtils;
import cn.peldarel.adp.lib.util.FileUtils;
import cn.peldarel.adp.lib.util.SystemUtils;
import cn.peldarel.baobao.personal.EditPortraitActivity;
import cn.peldarel.baobao.personal.details.widget.CommonItemDetail;
import cn.peldarel.baobao.personal.message.UpdateUserResMessage;
import cn.peldarel.baobao.personal.message.UserUpdateRequestMessage;
import cn.peldarel.baobao.personal.profile.ProfileNicknamePortraitActivity;
import cn.peldarel.baobao.personal.profile.ProfileSexActivity;
import cn.peldarel.baobao.res.R;
import cn.peldarel.baobao.submitManager.SubmitUploadImgResponsedMessage;

import java.io.File;

public class PhoneLoginInfoFragment extends BaseFragment {
    private CommonItemDetail nicknameItem = null;
    private CommonItemDetail sexItem = null;
    private ImageView headImage = null;
    private ImageView headIconImage = null;
    /**
     * Filled only by the request 103 result; submit() compresses it at quality 85 for upload.
     */
    private Bitmap avatarBitmap;
    /**
     * Set to true only in the request 103 branch, which decides whether submit() talks to the
     * server at all.
     */
    private boolean hasNewAvatar = false;
    /**
     * Consulted when a request 3 result has no data URI, then cleared so the same path is not
     * picked up twice.
     */
    private String tempPhotoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_login_info, container, false);
        headImage = (ImageView) view.findViewById(R.id.head);
        headIconImage = (ImageView) view.findViewById(R.id.head_icon);
        nicknameItem = (CommonItemDetail) view.findViewById(R.id.nickname);
        sexItem = (CommonItemDetail) view.findViewById(R.id.sex);
        // Right-aligns the value text of both rows before any value is set into them.
        nicknameItem.getValueText().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        sexItem.getValueText().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        headImage.setOnClickListener(clickListener);
        sexItem.setOnClickListener(clickListener);
        nicknameItem.setOnClickListener(clickListener);
        // Both listeners stay registered for the fragment's life, so the tag checks in the
        // handlers are what keep other senders' responses out.
        registerListener(avatarUploadListener);
        registerListener(profileUpdateListener);

        return view;
    }


    /**
     * Matches the clicked view by identity; the request codes 12, 6 and 8 passed here are the ones
     * onActivityResult switches on.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (headImage == v) {
                SystemUtils.pickImage(PhoneLoginInfoFragment.this, 12);
            } else if (nicknameItem == v) {
                ProfileNicknamePortraitActivity.startFragmentActivityForResult(PhoneLoginInfoFragment.this, ProfileNicknamePortraitActivity.class, 0, 6);

            } else if (sexItem == v) {
                ProfileSexActivity.start(PhoneLoginInfoFragment.this, null, 8);
            }
        }
    };

    public void submit() {
        String nickStr = nicknameItem.getValueText().getText().toString();
        String sexStr = sexItem.getValueText().getText().toString();
        // The nickname is checked before the sex, so at most one toast appears per attempt.
        if (!StringUtils.isNotEmpty(nickStr)) {
            showToast("");
        } else if (!StringUtils.isNotEmpty(sexStr)) {
            showToast("");
        } else if (hasNewAvatar) {
            if (avatarBitmap != null) {
                // Uses the same command id as avatarUploadListener, so its response arrives in
                // handleAvatarUpload.
                BBBaseHttpMessage msg = new BBBaseHttpMessage(1004003);
                msg.addParam("", BitmapUtils.toBytes(avatarBitmap, 85));
                msg.addParam("type", 3);
                sendMessage(msg);
                // Hidden again by whichever response handler accepts the reply.
                showProgressBar();
            } else {
                // This branch sends the nickname and portraitUrl held in UserManager's stored
                // profile, not the text shown in the rows.
                UserUpdateRequestMessage userMsg = new UserUpdateRequestMessage();
                userMsg.addParam("nickName", UserManager.getInstance().getUserProfile().userBase.nickName);
                userMsg.addParam("portraitUrl", UserManager.getInstance().getUserProfile().userBase.portraitUrl);
                sendMessage(userMsg);
                showProgressBar();
            }
        } else {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private HttpMessageListener profileUpdateListener = new HttpMessageListener(1043001) {

        @Override
        public void onMessage(ResponsedMessage msg) {
            handleProfileUpdate((HttpResponsedMessage) msg);
        }
    };

    public void handleProfileUpdate(HttpResponsedMessage message) {
        // The bar is hidden before the tag check, so a response from another sender also hides it.
        hideProgressBar();
        // A response with no original message passes this filter and is handled.
        if (message.getOrginalMessage() != null && message.getOrginalMessage().getTag() != getUniqueId()) {
            return;
        }
        if (message.hasError()) {
            showToast(message.getErrorString());
        } else {
            // The cast relies on this command's response being an UpdateUserResMessage.
            UpdateUserResMessage upMsg = (UpdateUserResMessage) message;
            UserProfileData userData = upMsg.getData();
            UserManager.getInstance().setUserProfile(userData);
            // The uid is taken from the returned profile, along with the profile itself.
            UserManager.getInstance().setUid(userData.userBase.uId);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private HttpMessageListener avatarUploadListener = new HttpMessageListener(1004003) {

        @Override
        public void onMessage(ResponsedMessage msg) {
            handleAvatarUpload((HttpResponsedMessage) msg);
        }
    };

    /**
     * On success the progress bar stays up, because uploadPortraitKey shows it again and
     * handleProfileUpdate hides it.
     */
    public void handleAvatarUpload(HttpResponsedMessage msg) {
        if (msg.hasError()) {
            if (msg.getOrginalMessage().getTag() == getUniqueId()) {
                hideProgressBar();
                showToast(msg.getErrorString());
            }
        } else if (msg.getOrginalMessage().getTag() == getUniqueId()) {
            SubmitUploadImgResponsedMessage imgMsg = (SubmitUploadImgResponsedMessage) msg;
            if (imgMsg.getOrginalMessage().getTag() == getUniqueId()) {
                // getData() yields the key that the user update refers to.
                uploadPortraitKey(imgMsg.getData());
            }
        }
    }

    /**
     * Sends only the portrait key; the reply goes through profileUpdateListener, which finishes
     * the activity.
     */
    private void uploadPortraitKey(String portraitKey) {
        UserUpdateRequestMessage userMsg = new UserUpdateRequestMessage();
        userMsg.addParam("portraitKey", portraitKey);
        sendMessage(userMsg);
        showProgressBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled picker leaves the rows and
        // avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3: {
                    Uri tempUri = null;
                    if (data == null) {
                        // Replaces a null intent with an empty one so the getData() call below can
                        // run.
                        data = new Intent();
                    }
                    if (data.getData() != null) {
                        tempUri = data.getData();
                    } else if (StringUtils.isNotEmpty(tempPhotoPath)) {
                        File file = FileUtils.getFile(tempPhotoPath);
                        // If the file is gone, tempUri stays null and the editor is still started
                        // with null.
                        if (file.exists()) {
                            tempUri = Uri.fromFile(file);
                        }
                        tempPhotoPath = null;
                    }
                    // Cases 3 and 12 both hand the image to EditPortraitActivity with request code
                    // 103, so the edited result lands in case 103.
                    EditPortraitActivity.start(this, tempUri, 103, 3);
                    break;
                }
                case 12: {
                    EditPortraitActivity.start(this, data.getData(), 103, 3);
                    break;
                }
                case 103:
                    // Expects the edited image as a byte array under the "data" extra.
                    byte[] imgBuffer = data.getByteArrayExtra("data");
                    avatarBitmap = BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length);
                    headImage.setImageBitmap(avatarBitmap);
                    hasNewAvatar = true;
                    // Hides the placeholder icon once a real portrait is shown.
                    headIconImage.setVisibility(View.GONE);
                    break;
                case 8:
                    sexItem.setTextValue(data.getExtras().getString(""));
                    break;
                case 6:
                    // The nickname is copied only when both the profile and its userBase are
                    // present.
                    UserProfileData profile = (UserProfileData) data.getExtras().get("data");
                    if (profile != null && profile.userBase != null) {
                        nicknameItem.setTextValue(profile.userBase.nickName);
                    }
                    break;
            }
        }
    }
}
