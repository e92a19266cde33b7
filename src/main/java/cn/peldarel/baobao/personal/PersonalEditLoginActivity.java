/*
 * Edits the profile of a user passed in the launching intent under "data". The portrait, nickname
 * and sex rows each open an editor screen with its own request code, and onActivityResult writes
 * the returned values back into the held User and shows them. onCreate binds the views and reads
 * the user before refreshUser draws it. finish reports RESULT_OK to the caller on every close.
 */
package cn.peldarel.baobao.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.core.image.ImageOptions;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.core.widget.BBImageView;
import cn.peldarel.baobao.personal.profile.ProfileNicknamePortraitActivity;
import cn.peldarel.baobao.personal.profile.ProfileSexActivity;
import cn.peldarel.baobao.personal.details.widget.CommonItemDetail;
import cn.peldarel.baobao.res.R;
import cn.peldarel.sweetcone.data.User;

public class PersonalEditLoginActivity extends BaseActivity  {

    private BBImageView portraitView;
    private CommonItemDetail nickNameItem;
    private CommonItemDetail sexItem;
    private User user;
    private TextView rightText = null;
    private boolean portraitUpdated = false;
    private boolean sexUpdated = false;
    private boolean nickNameUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_edit_login_layout);
        initViews();
        refreshUser();
    }

    /**
     * The caller gets RESULT_OK on every close, including Back with nothing edited.
     */
    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    private void initViews() {
        // This id comes from the adk library's R class, not this module's.
        rightText = (TextView) findViewById(cn.peldarel.adk.R.id.right_text);
        // Passing this as the listener works because the inherited onClick below is overridden, so
        // all four views route into that one method.
        rightText.setOnClickListener(this);
        portraitView = (BBImageView) findViewById(R.id.portrait);
        nickNameItem = (CommonItemDetail) findViewById(R.id.nickName);
        sexItem = (CommonItemDetail) findViewById(R.id.sex);
        portraitView.setOnClickListener(this);
        nickNameItem.setOnClickListener(this);
        sexItem.setOnClickListener(this);
        // The user may be null if the extra is missing; refreshUser then leaves every row
        // untouched.
        user = (User) getIntent().getSerializableExtra("data");
    }

    @Override
    public void onClick(View view) {
        // Request codes pair each editor with a case in onActivityResult: 13 for portrait (mode
        // 1), 6 for nickname (mode 0), and 8 for the sex screen.
        if (view == portraitView) {
            ProfileNicknamePortraitActivity
                    .startForResult(
                            this,
                            ProfileNicknamePortraitActivity.class,
                            1,
                            13);
        } else {
            if (view == nickNameItem) {
                ProfileNicknamePortraitActivity
                        .startForResult(
                                this,
                                ProfileNicknamePortraitActivity.class,
                                0,
                                6);
            } else if (view == sexItem) {
                ProfileSexActivity
                        .start(this, user, 8);
            }
        }
    }

    private void refreshUser() {
        if (user != null) {
            // The portrait loads only when a URL is present, so an empty URL leaves the current
            // image in place.
            if (StringUtils.isNotEmpty(user.userBase.portraitUrl)) {
                portraitView.setSuffix(ImageOptions.PORTRAIT_SUFFIX);
                portraitView.setImageID(user.userBase.portraitUrl);
                portraitView.loadImage();
            }
            nickNameItem.setTextValue(user.userBase.nickName);
            // Only sex values 1 and 2 set the row text; any other value leaves it as it was.
            if (user.userBase.sex == 1) {
                sexItem.setTextValue("");
            } else if (user.userBase.sex == 2) {
                sexItem.setTextValue("");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed editor results are ignored, so the held user stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 13:
                    portraitUpdated = true;
                    // The portrait and nickname editors return a whole User under "data", which
                    // replaces the held one even when it is null; the view is redrawn only for a
                    // non-null user.
                    user = ((User) data.getExtras().get("data"));
                    if (user != null) {
                        refreshUser();
                    }
                    break;
                case 8:
                    sexUpdated = true;
                    // A blank User is created if none was passed in, so the sex result always has
                    // an object to write into.
                    if (user == null){
                        user = new User();
                    }
                    // Sex comes from the result extras, with 1 as the default if the key is
                    // absent; the row text is set straight from the returned string rather than
                    // through refreshUser.
                    user.userBase.sex = data.getExtras().getInt("", 1);
                    sexItem.setTextValue(data.getExtras().getString(""));
                    break;
                case 6:
                    nickNameUpdated = true;
                    user = ((User) data.getExtras().get("data"));
                    if (user != null) {
                        refreshUser();
                    }
                    break;
            }
        }
    }
}
