/*
 * Drives the login screen. A pager whose adapter receives the gender and login-option listeners
 * feeds taps into this activity, which starts Weibo, WeChat, QQ or phone login. Results from the
 * three third-party flows come back through AuthListener, qqAuthListener, onResponse or
 * onActivityResult, and all of them reach doLogin, which sends message 1001001.
 * loginMessageListener handles the reply, records the login, restarts polling and sync, then
 * routes to profile editing, a survey or the main screen. loginType is set on every option tap and
 * read later by doLogin and onActivityResult.
 */
package cn.peldarel.sweetcone.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.base.mananger.AppForegroundMonitor;
import cn.peldarel.adk.base.mananger.BuildConfigHolder;
import cn.peldarel.adk.base.mananger.DeviceManager;
import cn.peldarel.adk.base.mananger.ImageCacheManager;
import cn.peldarel.adk.base.mananger.UserInfoManager;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.mananger.VersionManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.connection.PollingController;
import cn.peldarel.adk.core.data.VersionInfo;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.strategy.StategySyncService;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.lib.util.LogUtils;
import cn.peldarel.adp.lib.util.UiUtils;
import cn.peldarel.adp.widget.ScrollView.ViewPagerScroller;
import cn.peldarel.baobao.personal.PersonalEditLoginActivity;
import cn.peldarel.baobao.personal.phonelogin.PhoneLoginActivity;
import cn.peldarel.baobao.profile.ProfileUpdater;
import cn.peldarel.baobao.share.ShareConfig;
import cn.peldarel.baobao.wxapi.WxCallbackHelper;
import cn.peldarel.chatroom.PollingService;
import cn.peldarel.sweetcone.AccountState;
import cn.peldarel.sweetcone.MainActivity;
import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.data.User;
import cn.peldarel.sweetcone.login.message.CategoryPagerAdapter;
import cn.peldarel.sweetcone.message.LoginResponsedMessage;
import cn.peldarel.sweetcone.survey.SurveyActivity;
import cn.peldarel.sweetcone.sync.SyncService;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.AnalyticsConfig;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		WxCallbackHelper.RespListener {
	/**
	 * Receives the Weibo authorization outcome. On a valid session the token goes to doLogin,
	 * which uses loginType 1 and the shareType stored before authorize was called.
	 */
	public class AuthListener implements WeiboAuthListener {
		@Override
		public void onCancel() {
			showToast("取消授权");
		}

		@Override
		public void onComplete(Bundle values) {

			weiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (weiboAccessToken.isSessionValid()) {
				// The expiry time is formatted only for the log line, and the token itself is
				// replaced by a mask there.
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date(weiboAccessToken
								.getExpiresTime()));
				// 日志中不输出真实token
				LogUtils.log("devuser ...weibo accessToken="
						+ String
								.format("Token：%1$s \\n有效期：%2$s",
										"***", date));
				doLogin(weiboAccessToken.getToken(), null, null);
			} else {
				// Without a valid session the result may still carry a code, which is appended to
				// the failure toast; an empty or missing code gives the plain message.
				String code = values.getString("code");
				String message = "";
				if (!TextUtils.isEmpty(code)) {
					message = "授权失败\nObtained the code: " + code;
				} else {
					message = "授权失败";
				}
				showToast(message);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast("异常");
		}

	}

	/**
	 * The is_force_login extra only decides whether onCreate shows the forced-logout reminder
	 * toast.
	 */
	public static void start(Context context, boolean isForceLogin) {
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("is_force_login", isForceLogin);
		context.startActivity(i);
	}

	private ViewPager viewPager = null;
	private CategoryPagerAdapter categoryAdapter = null;
	/**
	 * Maps the option codes sent by LoginOptionsView: 1 Weibo, 2 WeChat, 3 QQ, 4 phone. loginType
	 * is stored before dispatch because doLogin and onActivityResult read it later; codes outside
	 * 1 to 4 still overwrite it.
	 */
	private final LoginOptionsView.LoginOptionListener optionListener = new LoginOptionsView.LoginOptionListener() {

		@Override
		public void onOptionSelected(int loginWayType, int isShare) {
			loginType = loginWayType;
			switch (loginType) {
			case 1:
				// Only the Weibo path keeps the share flag, and doLogin sends it with type 1.
				shareType = isShare;
				ssoHandler.authorize(new AuthListener());
				break;
			case 2:
				loginWeixin();
				break;
			case 3:
				loginQq();
				break;
			case 4:
				// Phone login does not go through doLogin. Its success returns through
				// onActivityResult with request code 104.
				PhoneLoginActivity.startForResult(LoginActivity.this,PhoneLoginActivity.class,null,104);
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Both gender labels are handled alike: the label text is saved and sent through
	 * profileUpdater. The screen closes and opens the main screen once the next index would reach
	 * the page count. With two pages and the pager on index 1, curPosition becomes 2, which is not
	 * below 2, so the screen finishes.
	 */
	private View.OnClickListener genderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int curPosition = viewPager.getCurrentItem();
			switch (v.getId()) {
			case R.id.select_text_1:
			case R.id.select_text_2:
				selectedSex = ((TextView) v).getText().toString();
				profileUpdater.updateProfile(null, selectedSex);
				curPosition++;
				if (curPosition >= categoryAdapter.getPageCount()) {
					finish();
					MainActivity.start(LoginActivity.this);
				}
				break;
			default:
				break;
			}

		}
	};
	private ProfileUpdater profileUpdater = null;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * The last login way chosen, using the same codes as optionListener.
	 */
	private int loginType;

	// weixin
	private IWXAPI wxApi;
	/**
	 * Listens for replies to message 1001001, the request built by doLogin.
	 */
	private HttpMessageListener loginMessageListener = new HttpMessageListener(
			1001001) {

		@Override
		public void onMessage(ResponsedMessage message) {
			handleLoginResponse((HttpResponsedMessage) message);
		}

		public void handleLoginResponse(HttpResponsedMessage message) {
			// The progress bar is hidden before any check, so even a reply that is then ignored
			// clears it.
			hideProgressBar();
			if (message.hasError()) {
				showToast(R.string.login_fail);
			} else {
				// Replies whose original message tag differs from this activity's unique id are
				// dropped, leaving the screen unchanged.
				if (message.getOrginalMessage().getTag() != getUniqueId()) {
					return;
				}
				LoginResponsedMessage data = (LoginResponsedMessage) message;
				UserManager.getInstance().setHasLogin(1);
				UserInfoManager.getInstance().enableSync();
				AppForegroundMonitor.resetResumeCounter();
				// The resume message reads getNewUid before updateNewUid runs below, so it carries
				// the value held before this login, with the counter set to 0.
				BBBaseHttpMessage resumeMessage = new BBBaseHttpMessage<>(
						1001008);
				resumeMessage.addParam("uId", UserManager.getInstance().getNewUid());
				resumeMessage.addParam("counter", 0);
				MessageRouter.getInstance().dispatch(resumeMessage);
				// Only when updateUid returns true is per-account state reset: account state, the
				// new uid, strategy sync, the image cache, a poll request and the startup message.
				if (UserManager.getInstance().updateUid(data.getUId())) {
					AccountState.reset();
					UserManager.getInstance().updateNewUid(data.getUId());
					StategySyncService.startSync(LoginActivity.this);
					ImageCacheManager.getInstance().clearCache();
					PollingController.getInstance().requestPoll();
					sendStartupMessage();
				}
				// These two run after every accepted reply, whether or not updateUid returned
				// true.
				PollingService.start(LoginActivity.this);
				SyncService.restartSync(LoginActivity.this);
				// needReg 1 opens profile editing with request code 31, which onActivityResult
				// handles. Otherwise bolSurvey 1 opens the survey without finishing this screen,
				// and any other value goes straight to the main screen.
				if (data.getNeedReg() == 1) {
					User user = UserInfoManager.getInstance().getUser();
					PersonalEditLoginActivity.startForResult(LoginActivity.this, PersonalEditLoginActivity.class, user, 31);
				} else {
					if (data.bolSurvey == 1) {
						Intent intent = new Intent(LoginActivity.this,
								SurveyActivity.class);
						startActivity(intent);
					} else {
						MainActivity.start(LoginActivity.this);
						LoginActivity.this.finish();
					}
				}
			}
			return;
		}
	};

	private String selectedSex;
	private long lastBackPressTime = 0;

	// sina
	private AuthInfo weiboAuthInfo;
	private SsoHandler ssoHandler;
	private int shareType;
	/** 微博Token */
	private Oauth2AccessToken weiboAccessToken;

	// qq
	private Tencent tencent;
	/**
	 * QQ results arrive here both from the SDK login call and from onActivityResult. optString
	 * yields an empty string for a missing key, so doLogin may receive empty values rather than
	 * null.
	 */
	IUiListener qqAuthListener = new IUiListener() {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			String accessToken = ((JSONObject) response).optString("access_token");
			String openid = ((JSONObject) response).optString("openid");
			doLogin(accessToken, null, openid);
		}

		@Override
		public void onError(UiError uiError) {
			showToast(uiError.errorMessage + ":" + uiError.errorDetail);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);
		// WeChat is registered and this activity added as its response listener before any option
		// can be tapped, since loginWeixin and onResponse depend on both.
		initWeixin();
		WxCallbackHelper.registerListener(this);
		registerListener(loginMessageListener);
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		// Runs after viewPager is found because the replacement scroller is built from the pager's
		// context.
		setSlowScroller();

		categoryAdapter = new CategoryPagerAdapter(this,
				genderClickListener, optionListener);
		viewPager.setAdapter(categoryAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		// ssoHandler must exist before the Weibo option is chosen, as optionListener calls
		// authorize on it directly.
		weiboAuthInfo = new AuthInfo(this, BuildConfigHolder.getInstance()
				.getConfig().weiboApiKey,
				ShareConfig.getRedirectUrl(this),
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(this, weiboAuthInfo);

		// profileUpdater is tagged with this activity's id and is used by genderClickListener.
		profileUpdater = new ProfileUpdater();
		profileUpdater.setUniqueId(getUniqueId());

		if (getIntent().getBooleanExtra("is_force_login", false)) {
			showToast(R.string.force_logout_remind);
		}
	}

	private void sendStartupMessage() {
		sendMessage(new BBBaseHttpMessage<>(1003010));

	}

	/**
	 * Builds the login request from loginType. Weibo sends accessToken and share, WeChat sends
	 * code, and QQ sends accessToken and openId and then logs the QQ session out. Other types send
	 * only the shared fields, and arguments the current type does not use are ignored.
	 */
	private void doLogin(String accessToken, String code, String openid) {
		showProgressBar();
		BBBaseHttpMessage message = new BBBaseHttpMessage(
				1001001);
		message.addParam("type", loginType);
		switch (loginType) {
		case 1:
			message.addParam("accessToken", accessToken);
			message.addParam("share", shareType);
			break;
		case 2:
			message.addParam("code", code);
			break;
		case 3:
			message.addParam("accessToken", accessToken);
			message.addParam("openId", openid);
			tencent.logout(this);
			break;
		default:
			break;
		}
		message.addParam("deviceOs", "Android");
		// A non-empty device token is sent as the channel; otherwise the analytics channel is sent
		// instead.
		message.addParam(
				"channel",
				StringUtils.isNotEmpty(AppConfig.deviceToken) ? AppConfig.deviceToken
						: AnalyticsConfig.getChannel(AppConfig.getContext()));
		message.addParam("deviceId", DeviceManager.getInstance().getDeviceId());
		VersionInfo data = VersionManager.getInstance().getVersionInfo();
		// Version fields are added only when version info is available.
		if (data != null) {
			message.addParam("apiVersion", data.getInnerVersionName());
			message.addParam("appVersion", data.getVersonName());
		}
		sendMessage(message);
	}

	/**
	 * Swaps the pager's private mScroller field for a ViewPagerScroller via reflection. If the
	 * field is absent or cannot be set, the exception is ignored and the pager keeps its own
	 * scroller.
	 */
	private void setSlowScroller() {
        // 利用反射替换ViewPager的Scroller
        try {
            final Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            ViewPagerScroller s = new ViewPagerScroller(viewPager.getContext());
            scroller.set(viewPager, s);
        } catch (Exception e) {
        }
    }

	/**
	 * Creates a new Tencent instance on every call and keeps it in tencent, which doLogin later
	 * uses to log out. When the session is already valid, no login is started here and nothing
	 * reaches qqAuthListener from this call.
	 */
	public void loginQq() {
		tencent = Tencent.createInstance(BuildConfigHolder
				.getInstance().getConfig().qqAppId, this);
		if (!tencent.isSessionValid()) {

			tencent.login(this, "all", qqAuthListener);
		}
	}

	private void initWeixin() {
		wxApi = WXAPIFactory.createWXAPI(this, BuildConfigHolder
				.getInstance().getConfig().weixinAppId, false);
		wxApi.registerApp(BuildConfigHolder.getInstance().getConfig().weixinAppId);
	}

	/**
	 * Requests an auth code from WeChat; the result comes back via WxCallbackHelper to onResponse.
	 * The transaction value is the current time in milliseconds.
	 */
	private void loginWeixin() {
		if (!wxApi.isWXAppInstalled()) {
			showToast(getResources().getString(R.string.wx_uninstalled));
			return;
		}

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_account_bind";
		req.transaction = String.valueOf(System.currentTimeMillis());

		wxApi.sendReq(req);
	}

	/**
	 * Only SendAuth responses are handled. ERR_OK passes the code to doLogin, and any other
	 * value shows a failure toast.
	 */
	@Override
	public void onResponse(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			final SendAuth.Resp newResp = (SendAuth.Resp) resp;
			if (newResp.errCode == BaseResp.ErrCode.ERR_OK) {
				doLogin(null, newResp.code, null);
			} else {
				showToast(R.string.wx_auth_fail);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 31 is the profile-edit screen started after login, and 104 is the phone
		// login screen. Only RESULT_OK moves on to the main screen; other results leave this
		// screen open.
		if (requestCode == 31) {
			if (resultCode == Activity.RESULT_OK) {
				MainActivity.start(LoginActivity.this);
				LoginActivity.this.finish();
			}
		} else if (requestCode == 104) {
			if (resultCode == Activity.RESULT_OK) {
				PollingService.start(this);
				MainActivity.start(LoginActivity.this);
				LoginActivity.this.finish();
			}
		} else {
			// Any other request code goes to the SDK matching loginType, and then always to the
			// Weibo SSO handler when one exists.
			if (loginType == 1) {
				super.onActivityResult(requestCode, resultCode, data);
			} else if (loginType == 3) {
				Tencent.onActivityResultData(requestCode, resultCode, data,
						qqAuthListener);
			}

			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}

			// Request code 10100 is also passed to Tencent.handleResultData with the same
			// listener.
			if (requestCode == 10100) {
				Tencent.handleResultData(data, qqAuthListener);
			}

		}
	}

	@Override
	public void finish() {
		super.finish();
		// Removes the exit animation for every finish call in this activity, including the gender
		// and login routes to the main screen.
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the default handling throws IllegalStateException, a back key finishes the activity
		// and every key is reported as handled.
		try {
			return super.onKeyDown(keyCode, event);
		} catch (IllegalStateException e) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back needs two presses within 2000 ms. The first shows a toast and stores the time; the
		// second sends the task to the background and resets the time to 0. Presses at 1000 and
		// 2500 differ by 1500, which is below 2000, so the app moves back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curTime = System.currentTimeMillis();

			hideProgressBar();
			if (curTime - lastBackPressTime < 2000) {
				moveTaskToBack(true);
				lastBackPressTime = 0;
			} else {
				UiUtils.showToast(this, R.string.exit_confirm);
				lastBackPressTime = curTime;
			}
		} else {
			// Other keys get the default handling. An IllegalStateException there finishes the
			// activity, and true is still returned.
			try {
				result = super.onKeyUp(keyCode, event);
			} catch (IllegalStateException e) {
				finish();
			}
		}
		return result;
	}

}
