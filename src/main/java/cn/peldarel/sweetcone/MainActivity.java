/*
 * Hosts a single entry fragment whose layout's direct children each open a screen: profile
 * editing, grade, phone number, mall or contact service. The activity only adds the fragment; the
 * fragment wires the clicks and picks the target by view id.
 */
package cn.peldarel.sweetcone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.peldarel.adk.base.mananger.UserInfoManager;
import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.core.BaseFragment;
import cn.peldarel.baobao.personal.MyGradeActivity;
import cn.peldarel.baobao.personal.PersonalEditLoginActivity;
import cn.peldarel.baobao.personal.phonenum.PhoneNumActivity;
import cn.peldarel.sweetcone.contact.ContactServiceActivity;
import cn.peldarel.sweetcone.mall.MallActivity;

/**
 * The home screen after login: entries to this app's screens.
 */
public class MainActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a non-activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK or Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, new EntryFragment()).commit();
        }
    }

    public static class EntryFragment extends BaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.main_entries, container, false);
            // Only direct children of the inflated root get the listener; views nested deeper stay
            // unwired.
            for (int i = 0; i < view.getChildCount(); i++) {
                view.getChildAt(i).setOnClickListener(this);
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            // Ids outside these five are ignored; the profile screen receives the current user
            // from UserInfoManager.
            if (v.getId() == R.id.entry_profile) {
                BaseActivity.startActivity(getActivity(), PersonalEditLoginActivity.class, UserInfoManager.getInstance().getUser());
            } else if (v.getId() == R.id.entry_grade) {
                MyGradeActivity.start(this);
            } else if (v.getId() == R.id.entry_phone) {
                PhoneNumActivity.start(getActivity(), false, 10);
            } else if (v.getId() == R.id.entry_mall) {
                MallActivity.start(getActivity(), 1);
            } else if (v.getId() == R.id.entry_contact) {
                String text = ContactServiceActivity.openContactService(getActivity());
                if (text != null) {
                    showToast(text);
                }
            }
        }
    }
}
