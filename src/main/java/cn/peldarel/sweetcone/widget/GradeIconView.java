/*
 * TextView badge that shows a grade number as its text, drawn over a background drawable that
 * GradeUtils picks for that grade.
 */
package cn.peldarel.sweetcone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.peldarel.sweetcone.GradeUtils;

/** A grade badge: the grade on its tier's icon. */
public class GradeIconView extends TextView {

    public GradeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the constructor's super call runs before this, so until setGrade is called the text and
     * background are whatever the layout set.
     */
    public void setGrade(int grade) {
        setText(String.valueOf(grade));
        setBackgroundResource(GradeUtils.getGradeIconRes(grade));
    }
}
