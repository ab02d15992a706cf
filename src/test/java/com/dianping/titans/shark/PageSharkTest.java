/*
 * Sends requests from a page in NovaTitansActivity through the shark bridge method to a local
 * MerchantApiServer and checks what arrives on each side. Each test logs in and opens the page,
 * then issues PageCalls.request with a callback id. For calls that reach the network it idles
 * until that id appears in the web view's last loaded url. The answer's res object carries the
 * HTTP status and the raw responseText.
 */
package com.dianping.titans.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.titans.js.PageCalls;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * A page in the app's web screen (dpmer://web) sending its request with the bridge method `shark`,
 * over the Shark tunnel the app hands the container at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSharkTest {
    private MerchantApiServer server;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://web?url=" + Uri.encode("https://e.merchant.example/merchant/clock.html")));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
        server.stop();
    }

    @Test
    public void pageGetsTheServersAnswerThroughTheTunnel() throws Exception {
        // Puts the server's clock an hour (3,600,000 ms) ahead. The check below only needs more
        // than 3,000,000 ms, which leaves up to 600 s for the call itself.
        server.state().clockSkewMillis = 3_600_000L;
        PageCalls.request(webView, "shark", "{\"url\":\"" + server.baseUrl() + "/api/currentms\",\"method\":\"get\"}", "1");
        // Matching "callback('1'" with the closing quote waits for this call's answer only.
        AppStart.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("callback('1'"));

        JSONObject answer = PageCalls.answer(webView, "window.DPApp.callback", "1");
        JSONObject res = answer.getJSONObject("res");
        assertEquals(200, res.getInt("status"));
        // responseText is itself JSON, parsed again here for currentMs.
        long serverNow = new JSONObject(res.getString("responseText")).getLong("currentMs");
        // the server's clock, an hour ahead of this machine's
        assertTrue(String.valueOf(serverNow), serverNow - System.currentTimeMillis() > 3_000_000L);
    }

    @Test
    public void aPostNamedInCapitalsIsSentAsAPostWithItsBody() throws Exception {
        // The echo route answers "<method> <body>", using an empty string when no body was sent,
        // so the page sees what went over the wire.
        server.route("/shark/echo", (call, state) -> (call.method + " "
                + (call.body == null ? "" : new String(call.body, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));
        PageCalls.request(webView, "shark", new JSONObject().put("url", server.baseUrl() + "/shark/echo")
                .put("method", "POST").put("data", "shopId=1").toString(), "3");
        AppStart.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("callback('3'"));

        String sent = PageCalls.answer(webView, "window.DPApp.callback", "3").getJSONObject("res").getString("responseText");
        // The method arrives as POST, and the data string arrives as the body.
        assertTrue(sent, sent.startsWith("POST ") && sent.contains("shopId=1"));
    }

    @Test
    public void pageWithoutAUrlIsToldSo() throws Exception {
        // A call with no url fails at once, so its answer is read with no wait.
        PageCalls.request(webView, "shark", "{\"method\":\"get\"}", "2");
        JSONObject answer = PageCalls.answer(webView, "window.DPApp.callback", "2");
        assertEquals("fail", answer.getString("status"));
        assertEquals("url is empty", answer.getString("errorMsg"));
    }
}
