/*
 * Lets the user choose between two sex options, shown as a single-selection list that is preset
 * from the profile passed under "data". A tap marks only that item as selected, and a server
 * update is sent only if the selection changed. The activity then returns the chosen text and its
 * numeric code, starts a gift sync, and closes. The two start helpers differ only in whether an
 * activity or a fragment launches the screen for a result.
 */
package cn.peldarel.baobao.personal.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.core.widget.TitleBar;
import cn.peldarel.adk.data.ChoiceItemData;
import cn.peldarel.adk.data.UserProfileData;
import cn.peldarel.adk.core.widget.BBListView;
import cn.peldarel.baobao.adapter.ChoiceItemAdapter;
import cn.peldarel.baobao.personal.message.UserUpdateRequestMessage;
import cn.peldarel.baobao.res.R;
import cn.peldarel.sweetcone.sync.SyncService;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class ProfileSexActivity extends BaseActivity {

    private TitleBar titleBar;

    private BBListView listView;
    private ChoiceItemAdapter adapter;
    private LinkedList<ChoiceItemData> choices;

    /**
     * The caller is expected to pass a UserProfileData, because setupViews casts the extra to that
     * type.
     */
    public static void start(BaseActivity activity, Serializable data, int requestCode) {
        Intent intent = new Intent(activity, ProfileSexActivity.class);
        intent.putExtra("data", data);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Fragment fragment, Serializable data, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ProfileSexActivity.class);
        intent.putExtra("data", data);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list layout is profile_age, and only the title text is changed here.
        setContentView(R.layout.profile_age);
        setupViews();
    }

    protected void setupViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setText(getResources().getString(R.string.personal_profile_sex));

        listView = (BBListView) findViewById(R.id.list);
        listView.setDividerHeight(0);
        adapter = new ChoiceItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        choices = new LinkedList<>();
        ChoiceItemData maleItem = new ChoiceItemData();
        maleItem.itemValue = "男";
        ChoiceItemData femaleItem = new ChoiceItemData();
        femaleItem.itemValue = "女";
        // Sex 1 preselects 男 and sex 2 preselects 女. Any other value, or no profile, leaves both
        // items unselected.
        UserProfileData profile = (UserProfileData) getIntent().getSerializableExtra("data");
        if (profile != null && profile.userBase.sex == 1) {
            maleItem.isSelected = true;
            femaleItem.isSelected = false;
        } else if (profile != null && profile.userBase.sex == 2) {
            maleItem.isSelected = false;
            femaleItem.isSelected = true;
        } else {
            maleItem.isSelected = false;
            femaleItem.isSelected = false;
        }
        choices.add(maleItem);
        choices.add(femaleItem);
        adapter.setItems(choices);

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes choices directly, because the adapter was given this same list in
            // the same order.
            String selectedValue = choices.get(position).itemValue;
            boolean selectionChanged = false;

            // Only the tapped item stays selected. selectionChanged becomes true only if the tapped
            // item was not already selected, so tapping the current choice again sends no update.
            Iterator<ChoiceItemData> iterator = choices.iterator();
            while (iterator.hasNext()) {
                ChoiceItemData item = iterator.next();

                if (item.itemValue.equals(selectedValue)) {
                    if (!item.isSelected) {
                        selectionChanged = true;
                    }

                    item.isSelected = true;
                } else {
                    item.isSelected = false;
                }
            }

            adapter.notifyDataSetChanged();

            // 男 maps to 1 and every other value maps to 2. For example, tapping 女 when the profile
            // had sex 1 gives sex 2 and sends an update with sex=2.
            int sex = 2;
            if (selectedValue.equals("男")) {
                sex = 1;
            } else {
                sex = 2;
            }

            // The update is sent without loading or reply handling here, because the activity
            // finishes right after.
            if (selectionChanged) {
                UserUpdateRequestMessage netMessage = new UserUpdateRequestMessage();
                netMessage.addParam("sex", sex);
                sendMessage(netMessage);
            }
            // A result is returned even when the selection did not change, carrying the shown text
            // under "sex" and the code under "sexCode". A gift sync starts on every tap.
            Intent intent = new Intent();
            intent.putExtra("sex", selectedValue);
            intent.putExtra("sexCode", sex);
            setResult(RESULT_OK, intent);
            SyncService.startGiftUpdate(ProfileSexActivity.this, true);
            finish();
        }
    };
}
