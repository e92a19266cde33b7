/*
 * Shows the login choices and the user-agreement link, and turns each button tap into a call on a
 * LoginOptionListener with a numeric way code. The buttons do nothing until setMonitor is called,
 * while the agreement link works from construction.
 */
package cn.peldarel.sweetcone.login;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.sweetcone.R;
import cn.peldarel.adk.data.WebViewData;
import cn.peldarel.adk.webview.CommonWebActivity;

public class LoginOptionsView extends RelativeLayout {
	private View qqButton;
	private View weiboButton;
	private View wxButton;
	private TextView loginTipText;
	private View phoneButton;
	private TextView protocolText;
	private LoginOptionListener listener = null;
	private CheckBox shareCheckBox;
	private Context context;

	public LoginOptionsView(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_end_layout, this);
		qqButton = findViewById(R.id.qq);
		weiboButton = findViewById(R.id.weibo);
		wxButton = findViewById(R.id.wx);
		loginTipText = (TextView) findViewById(R.id.login_tip);
		phoneButton = findViewById(R.id.phone);
		// A non-empty stored uid selects the returning-user tip; otherwise the new-user tip is
		// shown.
		if (StringUtils.isNotEmpty(UserManager.getInstance().getUid())) {
			loginTipText.setText(getResources().getString(R.string.login_old));
		} else {
			loginTipText.setText(getResources().getString(R.string.login_new));
		}

		protocolText = (TextView) findViewById(R.id.protocol_remind);
		// The protocol string resource is parsed as HTML so its markup is rendered. Tapping the
		// text opens the agreement URL in the shared web activity.
		protocolText.setText(Html.fromHtml(getResources().getString(
				R.string.login_user_protocol)));
		protocolText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewData agreement = new WebViewData();
				agreement.url = getResources().getString(R.string.user_agreement_url);
				CommonWebActivity.start(getContext(), agreement, null);
			}
		});
		shareCheckBox = (CheckBox) findViewById(R.id.share_check);
	}

	/**
	 * Each tap reads the listener field at click time, so a later setMonitor call replaces the
	 * target. The codes are QQ 3, Weibo 1, WeChat 2 and phone 4.
	 */
	public void setMonitor(LoginOptionListener l) {
		this.listener = l;
		qqButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				listener.onOptionSelected(3, 0);
			}
		});
		weiboButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the Weibo tap reads the share checkbox, sending 1 when it is checked and 0
				// otherwise.
				listener.onOptionSelected(1,
						shareCheckBox.isChecked() ? 1 : 0);
			}
		});
		wxButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onOptionSelected(2, 0);
			}
		});
		phoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOptionSelected(4, 0);
			}
		});
	}

	/**
	 * loginWayType uses the codes set in setMonitor, and isShare is nonzero only for Weibo with
	 * the share box checked.
	 */
	public interface LoginOptionListener {

		void onOptionSelected(int loginWayType, int isShare);
	}
}
