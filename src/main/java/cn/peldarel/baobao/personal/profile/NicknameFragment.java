/*
 * Lets the user type a nickname or fill in a random one, and keeps the host activity's title-bar
 * action button and a clear button in step with whether the field has text. onCreateView wires the
 * views and the text watcher, then loadData loads the word arrays, prefills the field from the
 * cached profile, decides whether the random-nickname option is shown, and raises the keyboard.
 * The host activity reads the text through getNickname, restores it through setNickname after a
 * failed update, and uses getNicknameEdit to move keyboard focus.
 */
package cn.peldarel.baobao.personal.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.core.BaseFragment;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.core.widget.TitleBar;
import cn.peldarel.adk.data.UserProfileData;
import cn.peldarel.adp.lib.RandomUtils;
import cn.peldarel.adp.lib.util.SystemUtils;
import cn.peldarel.baobao.res.R;
import cn.peldarel.sweetcone.SweetconeUtils;

public class NicknameFragment extends BaseFragment {

    private TitleBar titleBar;
    private EditText nicknameEdit = null;
    private View clearButton = null;
    private TextView randomNicknameView;
    /**
     * Both arrays are filled once in loadData from string-array resources and are read only by
     * generateRandomNickname.
     */
    private String[] adjectives = null;
    private String[] nouns = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.profile_nickname_layout, null);

        // The title bar belongs to the host activity's layout, not this fragment's, so the watcher
        // below enables or disables the activity's right button. The activity must have set its
        // content view before this view is created.
        titleBar = (TitleBar) getActivity().findViewById(R.id.title_bar);

        randomNicknameView = (TextView) layout.findViewById(R.id.nickname_random);
        nicknameEdit = (EditText) layout.findViewById(R.id.edit_nickname);
        clearButton = layout.findViewById(R.id.clear);
        // The watcher is registered before loadData calls setText, so a prefilled nickname at once
        // shows the clear button and enables the title-bar button.
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        clearButton.setOnClickListener(this);
        randomNicknameView.setOnClickListener(this);

        loadData();
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v == randomNicknameView) {
            nicknameEdit.setText(generateRandomNickname());
            SystemUtils.showSoftKeyPad(getActivity(), nicknameEdit);
        } else if (v == clearButton) {
            nicknameEdit.setText("");
        }
    }

    private void loadData() {
        if (adjectives == null) {
            adjectives = getResources().getStringArray(R.array.adj);
        }
        if (nouns == null) {
            nouns = getResources().getStringArray(R.array.noun);
        }
        UserProfileData userProfile = UserManager.getInstance().getUserProfile();
        // The field is prefilled only when Sweetcone is disabled. Otherwise it starts empty, and
        // the watcher keeps the title-bar button disabled until the user types.
        if (!SweetconeUtils.isEnabled() && userProfile != null) {
            nicknameEdit.setText(userProfile.userBase.nickName);
        }
        //如果为男生则显示随机昵称按钮
        if (userProfile != null && userProfile.userBase.sex == 1) {
            randomNicknameView.setVisibility(View.VISIBLE);
        } else {
            randomNicknameView.setVisibility(View.GONE);
        }
        //弹出键盘
        SystemUtils.showSoftKeyPad(getActivity(), nicknameEdit);
        SystemUtils.showSoftKeyPad(getActivity(), nicknameEdit);
    }

    /**
     * Joins an adjective and a noun, each picked by a RandomUtils index over its array, around
     * "的". The result is adjective + "的" + noun. loadData must already have filled both arrays;
     * otherwise they are still null.
     */
    public String generateRandomNickname() {
        StringBuilder sb = new StringBuilder();
        sb.append(adjectives[RandomUtils.nextInt(adjectives.length)]);
        sb.append("的");
        sb.append(nouns[RandomUtils.nextInt(nouns.length)]);
        return sb.toString();
    }

    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text disables the title-bar button and hides the clear button. For example,
            // tapping clear calls setText(""), which reaches this else branch.
            if (StringUtils.isNotEmpty(s.toString())) {
                titleBar.setRightTextEnable(true);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                titleBar.setRightTextEnable(false);
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    public String getNickname() {
        return nicknameEdit.getText().toString();
    }

    /**
     * The activity calls this to put back the cached nickname after the server rejects an update,
     * and the keyboard is shown again for editing.
     */
    public void setNickname(String nickname) {
        nicknameEdit.setText(nickname);
        SystemUtils.showSoftKeyPad(getActivity(), nicknameEdit);
    }

    public EditText getNicknameEdit() {
        return nicknameEdit;
    }
}
