/*
 * Opens a page in NovaTitansActivity with an account logged in, asks for getUA through the bridge
 * and checks the agent string the container answers. The answer is read right after the request
 * with no idle wait, and tearDown logs the account out again.
 */
package com.dianping.titansadapter.js;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.dianping.titans.js.PageCalls;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Titans adapter's bridge methods in the app's web screen (dpmer://web): a page asks for the
 * container's user agent, which the app's start built from its platform, package and version.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterBridgeTest {
    private static final String PAGE = "https://e.merchant.example/merchant/ua.html";

    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void pageReadsTheContainersUserAgent() throws Exception {
        PageCalls.request(webView, "getUA", "{}", "1");
        String ua = PageCalls.answer(webView, "window.DPApp.callback", "1").getString("ua");
        // The agent must start with "TitansX/" and hold the app's package and DeviceInfo's version
        // name between " dp/" and " App/".
        assertTrue(ua, ua.startsWith("TitansX/"));
        assertTrue(ua, ua.contains(" dp/com.dianping.merchant.mobile/" + DeviceInfo.getVersionName() + " App/"));
    }
}
