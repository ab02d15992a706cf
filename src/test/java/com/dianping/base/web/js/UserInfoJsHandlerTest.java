package com.dianping.base.web.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/**
 * A page in the app's web screen asks for the signed-in account (getUserInfo): the call reaches
 * the Titans handler that the start's WebInit set up.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoJsHandlerTest {
    private static final String PAGE = "https://e.merchant.example/merchant/account.html";

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // The edper set here is the value the answer must carry in both of its fields.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void pageGetsTheSignedInAccount() throws Exception {
        // The page url is encoded so that its own colon, slashes and path stay inside the single
        // url parameter of the dpmer link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        WebView webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);

        // The args are an empty JSON object, encoded; callbackId 7 is the id the answering script
        // names, so the head searched for below must use the same id.
        String message = "js://_?method=getUserInfo&args=" + Uri.encode("{}") + "&callbackId=7";
        // the WebView of API 24 and later hands a navigation over as a request
        WebResourceRequest navigation = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> "getUrl".equals(method.getName())
                        ? Uri.parse(message) : method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, navigation));
        // Runs what the handler posted to the main looper; without it the answering script may not
        // have been loaded yet.
        shadowOf(Looper.getMainLooper()).idle();

        String js = shadowOf(webView).getLastLoadedUrl();
        String head = "window.DPApp.callback('7',";
        assertTrue(js, js.contains(head));
        // Takes the text between the head and the last closing parenthesis as the JSON answer: for
        // window.DPApp.callback('7',{...}) that leaves {...}.
        JSONObject answer = new JSONObject(js.substring(js.indexOf(head) + head.length(), js.lastIndexOf(')')));
        assertEquals("edper-of-shop01", answer.getString("edper"));
        assertEquals("edper-of-shop01", answer.getString("token"));
    }
}
