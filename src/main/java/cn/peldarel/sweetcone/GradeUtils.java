package cn.peldarel.sweetcone;

/**
 * Grade icon and background, by grade tier: 1-9, 10-19, 20 and up.
 */
public class GradeUtils {

    public static int getGradeIconRes(int grade) {
        return grade < 10 ? R.drawable.grade_icon_1 : grade < 20 ? R.drawable.grade_icon_2 : R.drawable.grade_icon_3;
    }

    public static int getGradeBackgroundRes(int grade) {
        return grade < 10 ? R.drawable.grade_bg_1 : grade < 20 ? R.drawable.grade_bg_2 : R.drawable.grade_bg_3;
    }
}
