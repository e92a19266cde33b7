/*
 * Robolectric tests for CommonWebActivity, each opening it through CommonWebActivity.start from a
 * launched MainActivity. They check the loaded page, that the given JsBridge is exposed to scripts
 * as "android", the title, the login cookie, and the right-text and back buttons. They also check
 * how the WebViewClient routes what the page asks for: same-host links load in place, other-host
 * links leave the app, and resource loads start nothing. App-scheme pay and jump links either
 * start a screen or fall through to loading as a page.
 */
package cn.peldarel.adk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.peldarel.adk.R;
import cn.peldarel.adk.data.WebViewData;
import cn.peldarel.adk.webview.bridge.JsBridge;
import cn.peldarel.baobao.personal.phonenum.PhoneNumActivity;
import cn.peldarel.sweetcone.MainActivity;
import cn.peldarel.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class CommonWebActivityTest extends AppTest {

    /**
     * Opens the screen the way the app does: start is called on a live MainActivity, and
     * launchNext builds the CommonWebActivity from what that call started. The bridge may be null,
     * as in the pay and jump tests.
     */
    private CommonWebActivity open(WebViewData data, JsBridge bridge) {
        MainActivity main = launch(MainActivity.class, new Intent());
        CommonWebActivity.start(main, data, bridge);
        return launchNext(main, CommonWebActivity.class);
    }

    /**
     * Only the url is set; title, right text and right URL keep their defaults.
     */
    private static WebViewData page(String url) {
        WebViewData data = new WebViewData();
        data.url = url;
        return data;
    }

    @Test
    public void showsThePageWithItsTitleTheRightTextOpensTheSecondPageAndBackCloses() throws Exception {
        // A logged-in user is needed for the uId cookie checked below.
        logIn("token-web", "网页");
        WebViewData data = page("http://www.portal.example/event");
        data.title = "活动";
        data.rightText = "规则";
        data.rightUrl = "http://www.portal.example/rule";
        JsBridge bridge = new JsBridge();
        CommonWebActivity web = open(data, bridge);

        WebView view = web.findViewById(R.id.webview);
        assertEquals("http://www.portal.example/event", shadowOf(view).getLastLoadedUrl());
        // The exposed object must be the very bridge passed to start, not a copy.
        assertSame(bridge, shadowOf(view).getJavascriptInterface("android"));
        assertEquals("活动", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        // The cookie is read for the host's root URL, so it has to be set for the whole host, not
        // just the event path.
        assertTrue(CookieManager.getInstance().getCookie("http://www.portal.example/").contains("uId="));

        // The right text opens a second page whose WebViewData extra, under "data", carries
        // rightUrl as its url.
        web.findViewById(R.id.right_text).performClick();
        Intent second = shadowOf(web).getNextStartedActivity();
        assertEquals("http://www.portal.example/rule", ((WebViewData) second.getSerializableExtra("data")).url);

        // With only one page loaded, back finishes the screen.
        web.findViewById(R.id.back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aBridgedPageOpensOtherSitesOutsideAndItsResourcesStartNothing() {
        CommonWebActivity web = open(page("http://www.portal.example/event"), new JsBridge());
        WebView view = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Even a market-scheme resource load must not start any activity.
        client.onLoadResource(view, "market://details?id=other");
        assertNull(shadowOf(web).getNextStartedActivity());

        // A link on the page's own host is loaded into the same WebView.
        client.shouldOverrideUrlLoading(view, "http://www.portal.example/rule");
        assertEquals("http://www.portal.example/rule", shadowOf(view).getLastLoadedUrl());
        // A link to another host is not loaded here: the last loaded URL stays the rule page, and
        // an ACTION_VIEW intent for the link is started instead.
        client.shouldOverrideUrlLoading(view, "http://outside.example/page");
        assertEquals("http://www.portal.example/rule", shadowOf(view).getLastLoadedUrl());
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://outside.example/page", outside.getDataString());
    }

    @Test
    public void aPayLinkForAUserWithoutAPhoneNumberOpensPhoneBinding() throws Exception {
        // The test name says this user has no phone number, which is the case that sends a pay
        // link to phone binding.
        logIn("token-pay", "付款");
        // No bridge is passed; the client still handles pay links.
        CommonWebActivity web = open(page("http://www.portal.example/pay"), null);
        WebView view = web.findViewById(R.id.webview);

        // The link carries a JSON payload after the hash.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sweetcone://pay#{\"payresult\":1}");

        // The binding screen is started for a result with request code 10.
        ShadowActivity.IntentForResult next = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(PhoneNumActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(10, next.requestCode);
    }

    @Test
    public void aJumpLinkWithEmptyInfoIsNotHandledAndLoadsAsAPage() {
        CommonWebActivity web = open(page("http://www.portal.example/list"), null);
        WebView view = web.findViewById(R.id.webview);
        // The info field is an empty string, the case under test.
        String link = "sweetcone://jump#{\"type\":\"zroom\",\"info\":\"\"}";

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);

        // The client does not consume the link: it loads the link itself as the page and starts
        // nothing.
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        assertEquals(null, shadowOf(web).getNextStartedActivity());
    }
}
