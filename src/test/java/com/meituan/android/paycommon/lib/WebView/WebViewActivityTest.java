/*
 * Drives the H5 page end to end. A PayPasswordIndexActivity asks WebViewActivity to open a link,
 * and the recorded intent is replayed to build a real WebViewActivity. The URL its WebView last
 * loaded must keep the link's path and query and gain utm_campaign and utm_source from the
 * MTPayConfig provider. A fingerprint request is then sent through the registered JavaScript
 * bridge, and the page must load a javascript: URL that carries the callback id back.
 */
package com.meituan.android.paycommon.lib.WebView;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.base.app.DPApplication;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.paypassword.PayPasswordIndexActivity;
import com.sankuai.android.webview.WebViewJavascriptBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay pages' H5 page, opened the way pay screens open a help or agreement link: the link is
 * loaded (from a pay page) with the pay SDK's common parameters, and the page's JS asks the fingerprint handler for
 * the device fingerprint through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() throws Exception {
        // Lets app startup finish before any pay screen is built, so the screens and the config
        // provider used below exist.
        AppStart.settle();
    }

    @Test
    public void linkLoadsWithCommonParamsAndBridgeAnswersFingerprint() {
        PayPasswordIndexActivity opener = Robolectric.buildActivity(PayPasswordIndexActivity.class).setup().get();
        // Only the URL string the shadow WebView records is inspected, so nothing has to serve
        // this host.
        WebViewActivity.openWithLinkedUrl(opener, "http://127.0.0.1:1/help?topic=nopass");
        // openWithLinkedUrl only records the start; the intent is taken back and replayed to
        // create the page.
        Intent started = shadowOf(opener).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // Runs anything the page posted during setup, so the load is recorded before it is read.
        ShadowLooper.idleMainLooper();

        WebView webView = (WebView) page.findViewById(R.id.webview);
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/help", loaded.getPath());
        assertEquals("nopass", loaded.getQueryParameter("topic"));
        // The expected values are read from the same provider, so the assertions hold whatever
        // campaign and channel it returns.
        assertEquals(MTPayConfig.getProvider().getCampaign(), loaded.getQueryParameter("utm_campaign"));
        assertEquals(MTPayConfig.getProvider().getChannel(), loaded.getQueryParameter("utm_source"));

        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
        // send must report acceptance, and cb1 is the callback id the test later looks for in the
        // reply.
        assertTrue(bridge.send("conveyFingerPrintInfoHandler", "", "cb1"));
        // The reply is delivered by loading a javascript: URL, so after the looper runs it becomes
        // the WebView's last loaded URL.
        ShadowLooper.idleMainLooper();
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:") && answer.contains("cb1") && answer.contains("fingerprint"));
    }
}
