/*
 * Hosts a two-page phone login flow: a check page and an info page in a FragmentTabHost. The title
 * bar changes its text and right button when the page changes. On the second page, both the title
 * bar's submit button and the Back key call the info fragment's submit. An OK result for request
 * code 31 is passed on to this activity's caller, and the activity closes.
 */
package cn.peldarel.baobao.personal.phonelogin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.core.tabHost_new.app.FragmentTabHost;
import cn.peldarel.adk.core.tabHost_new.app.TabInfo;
import cn.peldarel.adk.core.widget.TitleBar;
import cn.peldarel.baobao.res.R;

public class PhoneLoginActivity extends BaseActivity {

    private FragmentTabHost tabHost = null;
    private PhoneLoginCheckFragment checkFragment = null;
    private PhoneLoginInfoFragment infoFragment = null;
    private TitleBar titleBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_login_activity);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tabHost = (FragmentTabHost) findViewById(R.id.tab_host);
        // Both fragments are created once and kept in fields, so the title bar listener and the
        // Back handler reach the same infoFragment instance the tab host shows.
        checkFragment = new PhoneLoginCheckFragment();
        infoFragment = new PhoneLoginInfoFragment();

        initTabs();

        tabHost.setOnScrollChangedListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 clears the right text and listener, so no submit action is left over from
                // page 1.
                if (i == 0) {
                    titleBar.setText(R.string.phone_login);
                    titleBar.setRightText((String) null);
                    titleBar.setRightClickListener(null);
                } else {
                    titleBar.setText(R.string.phone_login_fill);
                    titleBar.setRightText(R.string.submit_done);
                    titleBar.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            infoFragment.submit();
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initTabs() {
        // Tabs are set up, then added in page order (check at index 0, info at index 1) to match
        // the indexes tested in onPageSelected and onKeyUp, then refreshed.
        tabHost.setup(this, getSupportFragmentManager());
        TabInfo info = new TabInfo();
        info.fragment = checkFragment;
        tabHost.addTab(info);
        info = new TabInfo();
        info.fragment = infoFragment;
        tabHost.addTab(info);
        tabHost.refresh();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 31 is the only request handled; an OK result closes this screen and reports OK
            // upward.
            case 31:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here by returning true without calling super, so the default back
        // handling never runs; Back is acted on in onKeyUp.
        boolean ret = true;
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            try {
                ret = super.onKeyDown(keyCode, event);
            } catch (IllegalStateException e) {
                finish();
            }
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the first page closes the flow; on the second page it submits the info form
            // instead of going back a page.
            if (tabHost.getCurrentTabIndex() == 0) {
                finish();
            } else {
                infoFragment.submit();
            }
        } else {
            try {
                ret = super.onKeyUp(keyCode, event);
            } catch (IllegalStateException e) {
                finish();
            }
        }
        return ret;
    }
}
