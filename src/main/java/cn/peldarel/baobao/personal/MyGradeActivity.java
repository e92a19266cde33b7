/*
 * Shows the logged-in user's grade, current experience and experience still needed, all taken from
 * UserInfoManager. It also sizes a progress bar to the share of experience already earned.
 * onCreate binds the views, reads the user once and calls showGrade; with no user the screen just
 * closes. The bar width is set only after layout, because the back bar has no width before then.
 */
package cn.peldarel.baobao.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.base.mananger.UserInfoManager;
import cn.peldarel.adk.core.BaseFragment;
import cn.peldarel.baobao.res.R;
import cn.peldarel.sweetcone.GradeUtils;
import cn.peldarel.sweetcone.data.User;

public class MyGradeActivity extends BaseActivity {

    private ImageView icon;
    private TextView gradeText;
    private RelativeLayout gradeLayout;
    private TextView experienceText;
    private TextView experienceToUpdateText;
    private User user;
    private View progressBack;
    private View progressFore;

    /**
     * Opens this screen from a fragment, using the fragment's host activity as the intent context.
     */
    public static void start(BaseFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), MyGradeActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_grade_layout);
        icon = (ImageView) findViewById(R.id.icon);
        gradeText = (TextView) findViewById(R.id.grade);
        experienceText = (TextView) findViewById(R.id.experience);
        experienceToUpdateText = (TextView) findViewById(R.id.experience_to_update);
        progressBack = findViewById(R.id.progress_back);
        progressFore = findViewById(R.id.progress_fore);
        gradeLayout = (RelativeLayout) findViewById(R.id.grade_lay);
        // The user is read only here, so later changes to it are not shown until the activity is
        // created again.
        user = UserInfoManager.getInstance().getUser();
        showGrade();
    }

    private void showGrade() {
        // Without a user there is nothing to show, so the activity finishes instead of drawing
        // empty values.
        if (user == null) {
            finish();
        } else {
            // Each string resource is a format pattern that takes one value: grade, experience, or
            // experience to the next grade.
            String value = getResources().getString(R.string.grade_current);
            value = String.format(value, user.userBase.grade);
            gradeText.setText(value);
            value = getResources().getString(R.string.experience_current);
            value = String.format(value, user.userBase.experience);
            experienceText.setText(value);
            value = getResources().getString(R.string.experience_to_update);
            value = String.format(value, user.userBase.experienceToNext);
            experienceToUpdateText.setText(value);

            // Waits for a layout pass, because progressBack.getWidth() returns 0 until the view
            // has been measured.
            progressBack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first so the width is set once; left registered, it
                    // would run again on every later layout pass.
                    progressBack.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Fore width = back width × experience / (experience + experienceToNext), in
                    // integer math with the product taken first; for example, 300 px wide with 40
                    // earned and 60 to go gives 300*40/100 = 120 px.
                    int width = progressBack.getWidth() * user.userBase.experience / (user.userBase.experience + user.userBase.experienceToNext);
                    // The cast relies on progressFore sitting inside a FrameLayout; requestLayout
                    // makes the new width take effect.
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) progressFore.getLayoutParams();
                    param.width = width;
                    progressFore.requestLayout();
                }
            });
            icon.setImageResource(GradeUtils.getGradeIconRes(user.userBase.grade));
            gradeLayout.setBackgroundResource(GradeUtils.getGradeBackgroundRes(user.userBase.grade));
        }

    }
}
