/*
 * Hosts NicknameFragment as tab 0 and PortraitFragment as tab 1, behind one title bar whose right
 * button submits the tab being shown. A nickname goes out as a user update request. A portrait is
 * first uploaded under command 1004003, and the returned key is then stored through a second user
 * update request. nicknameResponseListener handles update replies: it caches the profile and then
 * either moves from tab 0 to tab 1 or returns the profile as the result and finishes. entryMode,
 * read from the launching intent, decides the starting tab, the button labels, and whether the
 * back button steps back a tab or closes.
 */
package cn.peldarel.baobao.personal.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.core.preference.PreferenceUtils;
import cn.peldarel.adk.core.tabHost_new.app.FragmentTabHost;
import cn.peldarel.adk.core.tabHost_new.app.TabInfo;
import cn.peldarel.adk.core.widget.TitleBar;
import cn.peldarel.adk.data.UserProfileData;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.lib.util.BitmapUtils;
import cn.peldarel.adp.lib.util.SystemUtils;
import cn.peldarel.baobao.personal.message.UpdateUserResMessage;
import cn.peldarel.baobao.personal.message.UserUpdateRequestMessage;
import cn.peldarel.baobao.res.R;
import cn.peldarel.baobao.submitManager.SubmitUploadImgResponsedMessage;
import cn.peldarel.sweetcone.SweetconeUtils;

import com.umeng.analytics.MobclickAgent;

public class ProfileNicknamePortraitActivity extends BaseActivity {

    private FragmentTabHost tabHost;
    private TitleBar titleBar;

    private NicknameFragment nicknameFragment;
    private PortraitFragment portraitFragment;

    // entry mode: 0 edits the nickname, 1 opens on the portrait, 2 (default) walks through both
    private int entryMode = 0;
    /**
     * Holds the profile from the latest successful update reply, and is also put into the result
     * intent.
     */
    UserProfileData userProfile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取入口模式
        Integer mode = (Integer) getIntent().getSerializableExtra("data");
        // A missing "data" extra falls back to mode 2, the walk through both tabs.
        entryMode = mode == null ? 2 : mode;

        setContentView(R.layout.profile_set_layout);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tabHost = (FragmentTabHost) findViewById(R.id.tab_host);

        registerListener(nicknameResponseListener);
        registerListener(portraitResponseListener);

        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts on the visible tab. In mode 2, for example, tab 0 logs the
                // nickname guide event and submits the typed nickname, and tab 1 logs the portrait
                // event and runs submitPortrait.
                if (tabHost.getCurrentTabIndex() == 0) {
                	if (entryMode == 2) {
                		MobclickAgent.onEvent(AppConfig.getContext(), "profile_guide_nickname_next_click");
                	}
                	
                	submitNickname(nicknameFragment.getNickname());
                } else {
                	if (entryMode == 2) {
                		MobclickAgent.onEvent(AppConfig.getContext(), "profile_guide_portrait_next_click");
                	}
                	                	
                    submitPortrait();
                }
            }
        });

        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only in mode 2 does back on the portrait tab return to the nickname tab with the
                // keyboard raised. Every other case closes the activity.
                if (tabHost.getCurrentTabIndex() == 1 && entryMode == 2) {
                    SystemUtils.showSoftKeyPad(ProfileNicknamePortraitActivity.this, nicknameFragment.getNicknameEdit());
                    tabHost.setCurrentIndex(0);
                } else {
                	finish();
                }
            }
        });

        initTabs();
    }

    /**
     * The tab indices set here, 0 and 1, are the values getCurrentTabIndex is checked against
     * throughout this class.
     */
    private void initTabs() {
        tabHost.setup(this, getSupportFragmentManager());
        TabInfo tab = new TabInfo();

        nicknameFragment = new NicknameFragment();
        tab.fragment = nicknameFragment;
        tab.index = 0;
        tabHost.addTab(tab);

        tab = new TabInfo();
        portraitFragment = new PortraitFragment();
        tab.fragment = portraitFragment;
        tab.index = 1;
        tabHost.addTab(tab);
        tabHost.refresh();

        tabHost.setOnScrollChangedListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // The nickname tab shows "done" only in mode 0, where a saved nickname ends the
                // screen. In other modes it shows "next" because the portrait tab follows. The
                // portrait tab always shows "done".
                if (arg0 == 0) {
                	if (entryMode == 0) {
                		titleBar.setRightText(R.string.submit_done);
                	} else {
                		titleBar.setRightText(R.string.submit_next);
                	}                	
                	
                    titleBar.setText(R.string.personal_profile_edit_nickname);
                } else {
                    titleBar.setRightText(R.string.submit_done);
                    titleBar.setText(R.string.personal_profile_portrait_upload);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Mode 1 skips the nickname tab and enables the button at once, because the portrait step
        // needs no typed text.
        if (entryMode == 1) {
            tabHost.setCurrentIndex(1);
            titleBar.setRightTextEnable(true);
        } else {
            // The keyboard request is posted 300 ms later on a Handler bound to the thread running
            // onCreate, rather than made immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.showSoftKeyPad(ProfileNicknamePortraitActivity.this, nicknameFragment.getNicknameEdit());
                }
            }, 300);

            tabHost.setCurrentIndex(0);

            // With Sweetcone enabled the nickname is not prefilled, so the button starts disabled
            // until NicknameFragment's watcher sees text.
            if (!SweetconeUtils.isEnabled()) {
                titleBar.setRightTextEnable(true);
            } else {
                titleBar.setRightTextEnable(false);
            }
            
        	if (entryMode == 0) {
        		titleBar.setRightText(R.string.submit_done);
        	} else {
        		titleBar.setRightText(R.string.submit_next);
        	}
        }
    }

    /**
     * Loading stays visible until nicknameResponseListener hides it when a reply arrives.
     */
    private void submitNickname(String nickname) {
        UserUpdateRequestMessage netMessage = new UserUpdateRequestMessage();
        netMessage.addParam("nickName", nickname);
        sendMessage(netMessage);
        showLoading();
    }

    // ======================= 上传头像
    private void submitPortrait() {
        // For example, in mode 0 or 1 an untouched portrait closes the screen without a request.
        // In mode 2 a request is always sent, even when the portrait is unchanged.
        if (!portraitFragment.isPortraitChanged() && entryMode != 2) {
            finish();
        } else {
            titleBar.setRightTextEnable(true);
            Bitmap bitmap = portraitFragment.getPortrait();
            // With no picked image, the cached nickname and portraitUrl are resent. The update
            // reply then returns through nicknameResponseListener and, on tab 1, finishes with the
            // profile. This path reads the cached profile without a null check.
            if (bitmap == null) {
                UserUpdateRequestMessage netMessage = new UserUpdateRequestMessage();
                netMessage.addParam("nickName", UserManager.getInstance().getUserProfile().userBase.nickName);
                netMessage.addParam("portraitUrl", UserManager.getInstance().getUserProfile().userBase.portraitUrl);
                sendMessage(netMessage);
                showLoading();
                return;
            }

            // Command 1004003 matches portraitResponseListener, and the unique tag lets that
            // listener ignore uploads it did not start.
            BBBaseHttpMessage submitPortraitMessage = new BBBaseHttpMessage<>(1004003);
            submitPortraitMessage.addParam("picFile", BitmapUtils.toBytes(bitmap, 85));
            submitPortraitMessage.addParam("type", 3);
            submitPortraitMessage.setTag(getUniqueTag());
            MessageManager.getInstance().sendMessage(submitPortraitMessage);

            showLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 34 closes this activity as well.
        if (resultCode == RESULT_OK && requestCode == 34) {
            finish();
        }
    }

    /**
     * Second portrait step: stores the key returned by the upload through an ordinary user update
     * request and shows loading again.
     */
    private void submitPortraitKey(String key) {
        UserUpdateRequestMessage netMessage = new UserUpdateRequestMessage();
        netMessage.addParam("portraitKey", key);
        sendMessage(netMessage);
        showLoading();
    }

    private HttpMessageListener nicknameResponseListener = new HttpMessageListener(1043001) {
        @Override
        public void onMessage(ResponsedMessage netMessage) {
            handleNicknameResponse((HttpResponsedMessage) netMessage);
        }

        public void handleNicknameResponse(HttpResponsedMessage netMessage) {
            // Loading is hidden before the tag check, so any reply on this command dismisses it. A
            // reply with no original message passes the check.
            hideLoading();
            if (netMessage.getOrginalMessage() != null && netMessage.getOrginalMessage().getTag() != getUniqueTag()) {
                return;
            }

            if (netMessage.hasError()) {
                showToast(netMessage.getErrorString());
                // On error the field goes back to the cached nickname, so the screen stops showing
                // a value the server rejected.
                nicknameFragment.setNickname(UserManager.getInstance().getUserProfile().userBase.nickName);
            } else {
                UpdateUserResMessage msg = (UpdateUserResMessage) netMessage;
                userProfile = msg.getData();
                UserManager.getInstance().setUserProfile(userProfile);
                UserManager.getInstance().setUid(userProfile.userBase.uId);
                // 设置实名状态
                if(userProfile.isSelf == 1 && userProfile.userBase.realPortrait == 1 )
               {
                	PreferenceUtils.putBoolean("need_real_portrait", true);
                }
                 else if( userProfile.isSelf ==1 && userProfile.userBase.realPortrait == 0 )
                {
                	  PreferenceUtils.putBoolean("need_real_portrait", false);
                }
                // A nickname reply on tab 0 either finishes in mode 0 or hides the keyboard and
                // moves on to the portrait tab. A reply on tab 1 ends the portrait flow with the
                // profile as the result.
                if (tabHost.getCurrentTabIndex() == 0) {
                    UserManager.getInstance().setFirst("YES");
                	if (entryMode == 0) {
                        Intent intent = new Intent();
                        if (userProfile != null) {
                            intent.putExtra("data", userProfile);
                        }
                        setResult(RESULT_OK, intent);
                		finish();
                	} else {
                        SystemUtils.hideSoftKeyPad(ProfileNicknamePortraitActivity.this, nicknameFragment.getNicknameEdit());
                        tabHost.setCurrentIndex(1);
                	}
                } else {
                    Intent intent = new Intent();
                    if (userProfile != null) {
                        intent.putExtra("data", userProfile);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    private HttpMessageListener portraitResponseListener = new HttpMessageListener(1004003) {
        @Override
        public void onMessage(ResponsedMessage netMessage) {
            handlePortraitResponse((HttpResponsedMessage) netMessage);
        }

        public void handlePortraitResponse(HttpResponsedMessage netMessage) {
            // Errors are reported only for this activity's own upload, and those of other senders
            // are dropped silently.
            if (netMessage.hasError()) {
                if (netMessage.getOrginalMessage().getTag() == getUniqueTag()) {
                    hideLoading();
                    showToast(netMessage.getErrorString());
                }
            } else {
                if (netMessage.getOrginalMessage().getTag() != getUniqueTag()) {
                    return;
                }

                SubmitUploadImgResponsedMessage orginRespMessage = (SubmitUploadImgResponsedMessage) netMessage;
                if (orginRespMessage.getOrginalMessage().getTag() != getUniqueTag()) {
                    return;
                }
                // The key from the upload reply is stored by submitPortraitKey. Its update reply
                // then reaches nicknameResponseListener, which finishes while tab 1 is shown.
                String key = orginRespMessage.getData();
                submitPortraitKey(key);
            }
        }
    };

}
