package cn.peldarel.adk.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.peldarel.adk.R;
import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.core.socket.data.PushData;
import cn.peldarel.adk.core.widget.TitleBar;
import cn.peldarel.adk.data.RoomData;
import cn.peldarel.adk.data.UserProfileData;
import cn.peldarel.adk.data.UserProfileTransfer;
import cn.peldarel.adk.data.WebViewData;
import cn.peldarel.adk.eventbus.AppEvent;
import cn.peldarel.adk.webview.bridge.JsBridge;
import cn.peldarel.adp.lib.util.JsonUtils;
import cn.peldarel.adp.lib.util.LogUtils;
import cn.peldarel.sweetcone.data.User;
import cn.peldarel.sweetcone.data.UserBase;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebActivity extends BaseActivity {
    /**
     * Read from the intent on first creation, or from the saved state after recreation;
     * onSaveInstanceState writes it back under the same "data" key.
     */
    private WebViewData webData;
    private BBWebView webView = null;
    private View backButton = null;
    /**
     * Single-Uri callback stored by the openFileChooser overloads; the array form below is set by
     * onShowFileChooser. Each is nulled once answered.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    private TitleBar titleBar = null;

    /**
     * Passes the bridge from start() to the next instance created; bindJsBridge nulls it, so it is
     * bound at most once. A recreated instance finds it null and loads without the bridge, leaving
     * bridgeHost null.
     */
    private static JsBridge jsBridge;
    // the host of the page the bridge was bound for; pages of other hosts open outside this view
    private String bridgeHost;

    public class CommonWebViewClient extends WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) { // 页面加载完成，设置标题
            // The page title is used only when the title bar is still empty, so a title supplied
            // in WebViewData takes precedence.
            if (!StringUtils.isNotEmpty(titleBar.getText())) {
                titleBar.setText(view.getTitle());
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.debug("shouldOverrideUrlLoading=" +url );
            // Always returns true, so the WebView never navigates on its own; URLs handleUrl does
            // not consume are loaded here with a Referer header set to the current page URL.
            if (!handleUrl(url)) {
                String referer = view.getUrl();
                Map<String, String> map = new HashMap<String, String>();
                map.put("Referer", referer);
                view.loadUrl(url, map);
            }
            return true;
        }

    }

    public static void start(Context context, WebViewData data, JsBridge jsBridge) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        CommonWebActivity.jsBridge = jsBridge;
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because initData uses webView and titleBar.
        initViews();
        initData(savedInstanceState);

    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            webData = (WebViewData) getIntent().getSerializableExtra("data");
        } else {
            webData = (WebViewData) savedInstanceState.getSerializable("data");
        }

        if (jsBridge != null) {
            bindJsBridge();
        }

        // The uId cookie is set and synced before loadUrl, so the first page request can carry it.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("http://www.portal.example/", "uId=" + UserManager.getInstance().getNewUid());
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(webData.url);
        titleBar.setText(webData.title);
        titleBar.setRightText(webData.rightText);
        // The right button opens another CommonWebActivity on rightUrl with no bridge.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewData data = new WebViewData();
                data.url = webData.rightUrl;
                CommonWebActivity.start(CommonWebActivity.this, data, null);
            }
        });
    }

    private void bindJsBridge() {
        // Pages see the bridge under the JavaScript name "android"; bridgeHost comes from the URL
        // about to be loaded.
        webView.addJavascriptInterface(jsBridge, "android");
        bridgeHost = Uri.parse(webData.url).getHost();
        jsBridge.attach(this);
        jsBridge = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", webData);
    }

    private void initViews() {
        setContentView(R.layout.activity_web);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        webView = (BBWebView) findViewById(R.id.webview);
        webView.setWebViewClient(new CommonWebViewClient());
        webView.setWebChromeClient(new BBCommonWebChromeViewClient());
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Back walks the WebView history first and closes the activity only when there is
                // none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }


    public class BBCommonWebChromeViewClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            CommonWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType);
            CommonWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType);
            CommonWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A still-pending array callback is answered with null before it is replaced, so the
            // earlier request is not left open.
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
            }
            filePathCallbackLollipop = filePathCallback;

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            // The chooser wraps the intent from fileChooserParams; returning true tells the
            // WebView this class will answer the callback.
            Intent intent = fileChooserParams.createIntent();

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            CommonWebActivity.this.startActivityForResult(chooserIntent, 1);
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            Uri result = null;
            // A URI is taken only when the result is RESULT_OK with a non-null intent. On cancel,
            // result stays null and neither callback is answered or cleared here.
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            if (result != null) {
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(new Uri[]{result});
                    filePathCallbackLollipop = null;
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
            }
        }
    }

    private boolean handleUrl(String url) {
        boolean handled = false;
        if (url.startsWith("sweetcone://")) {
            String newUrl = url.replaceFirst("sweetcone://", "");
            if (newUrl.startsWith("profile")) {
                String jsonString = newUrl.replaceFirst("profile", "").replaceFirst("#", "");
                UserBase userBase = JsonUtils.fromJson(jsonString, UserBase.class);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String yUId = jsonObject.optString("yUId");
                    if (StringUtils.isNotEmpty(yUId)) {
                        userBase.uId = yUId;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                User user = new User();
                user.userBase = userBase;
                // Event 2002 carries a User wrapping the parsed UserBase.
                AppEvent appEvent = new AppEvent(2002, this);
                appEvent.data = user;
                EventBus.getDefault().post(appEvent);
            } else if (newUrl.startsWith("pay")) {
                String jsonString = newUrl.replaceFirst("pay", "").replaceFirst("#", "");
                // The pay command is consumed without an event when no profile is available or the
                // profile already has a phone number; it continues only for a profile with an
                // empty phone number.
                UserManager.getInstance().syncUserInfo();
                UserProfileData profile = UserManager.getInstance().getUserProfile();
                if (profile != null && profile.userBase != null) {
                    if (StringUtils.isNotEmpty(profile.userBase.phoneNum)) {
                        return true;
                    }
                } else {
                    return true;
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // optInt gives 0 when payresult is missing, so a missing or 0 result returns
                    // without posting event 2004.
                    int code = jsonObject.optInt("payresult");
                    if (code == 0) {
                        return true;
                    }
                    AppEvent appEvent = new AppEvent(2004, this, 10);
                    EventBus.getDefault().post(appEvent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (newUrl.startsWith("jump")) {
                // jump returns handlePushData's result. When that is false,
                // shouldOverrideUrlLoading loads the sweetcone URL itself in the WebView.
                return handlePushData(newUrl.replaceFirst("jump", "").replaceFirst("#", ""));
            }
            // Any other sweetcone command, or a JSON error in the profile or pay branches, still
            // counts as handled.
            handled = true;
        } else if ((!url.startsWith("http://") && !url.startsWith("https://"))
                || (bridgeHost != null && !bridgeHost.equals(Uri.parse(url).getHost()))) {
            try {
                Intent systemIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url));
                systemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(systemIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Only PushData with a non-empty info is considered. For zroom, the room event 3002 is posted
     * only after a successful login check, yet true is returned either way.
     */
    private boolean handlePushData(String jsonStr) {
        PushData data = JsonUtils.fromJson(jsonStr, PushData.class);
        if (data != null && StringUtils.isNotEmpty(data.info)) {
            if ("zroom".equals(data.type)) {
                if (UserManager.getInstance().checkLogin(this)) {
                    RoomData roomData = JsonUtils.fromJson(data.info, RoomData.class);
                    AppEvent appEvent = new AppEvent(3002, this);
                    appEvent.data = roomData;
                    appEvent.extra = 12;
                    EventBus.getDefault().post(appEvent);
                }
                return true;
            } else if ("profile".equals(data.type) && UserManager.getInstance().checkLogin(this)) {
                String yUId = "";
                try {
                    // getString throws when yUId is missing; the exception is caught, yUId stays
                    // empty and the method returns false.
                    yUId = new JSONObject(data.info).getString("yUId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(!StringUtils.isNotEmpty(yUId)){
                    return false;
                }
                // A non-empty yUId is put into a new User's userBase, and the link counts as
                // handled.
                UserProfileData profile = new User();
                profile.userBase.uId = yUId;
                UserProfileTransfer message = new UserProfileTransfer();
                message.userData = profile;
                return true;
            }
        }
        return false;
    }

}
