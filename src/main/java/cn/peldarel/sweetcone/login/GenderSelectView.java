/*
 * Shows two gender labels from an inflated layout. When either label is tapped, a hidden arrow
 * moves next to it before the click is handed to an outside listener. The labels get no click
 * handling until setStepTwoClickLinsener is called, so the arrow stays hidden until the first tap
 * after that call.
 */
package cn.peldarel.sweetcone.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldarel.sweetcone.R;

public class GenderSelectView extends RelativeLayout {
	private View.OnClickListener clickListener = null;
	private TextView maleText;
	private TextView femaleText;
	private ImageView selectArrow;
	/**
	 * Places the arrow first and calls the outside listener second, so the arrow already marks the
	 * choice when the outside code reacts.
	 */
	private View.OnClickListener internalClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setSelectImagePosition(v);
			if (clickListener != null) {
				clickListener.onClick(v);
			}

		}
	};

	public GenderSelectView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.TRANSPARENT);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_start_two, this);
		initViews();
	}

	public void initViews() {
		maleText = (TextView) findViewById(R.id.select_text_1);
		femaleText = (TextView) findViewById(R.id.select_text_2);
		selectArrow = (ImageView) findViewById(R.id.select_image);
		selectArrow.setVisibility(View.GONE);
		maleText.setText("男");
		femaleText.setText("女");
	}

	/**
	 * Stores the listener and attaches the internal one to both labels. With a null listener the
	 * arrow still moves, and only the forwarding is skipped.
	 */
	public void setStepTwoClickLinsener(OnClickListener l) {
		clickListener = l;
		maleText.setOnClickListener(internalClickListener);
		femaleText.setOnClickListener(internalClickListener);
	}

	public void setSelectImagePosition(View v) {
		if (v == null) {
			return;
		}
		if (!(v instanceof TextView)) {
			return;
		}
		
		Rect r = new Rect();
		// The cast requires the arrow's layout params to be AbsoluteLayout params. getHitRect then
		// gives the label's box in its parent's coordinates. Example: a label at (100, 200) sized
		// 80 by 40, with the gaps resolving to 25 and 50 px, puts the arrow at (155, 190).
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) selectArrow
				.getLayoutParams();
		v.getHitRect(r);
		int x = r.left;
		int y = r.top;
		int w = v.getWidth();
		int h = v.getHeight();
		// Places the arrow relative to the label's bottom-right corner in the layout's coordinates,
		// shifted back by the two gap dimensions.
		lp.x = x + w
				- (int) getResources().getDimension(R.dimen.default_gap_50);
		lp.y = y + h
				- (int) getResources().getDimension(R.dimen.default_gap_100);
		selectArrow.requestLayout();
		selectArrow.setVisibility(View.VISIBLE);

	}

}
