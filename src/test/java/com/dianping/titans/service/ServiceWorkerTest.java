/*
 * Runs registerServiceWorker from a page opened in NovaTitansActivity and checks what the
 * registration fetched and kept. setUp logs in, opens the page and calls onPageStarted on the web
 * view's client by hand, so the page counts as started before any call. Each test waits for its
 * own callback id in the web view's last loaded url, then reads the answer. The rules come from a
 * local MerchantApiServer that counts hits per path, so a test can tell whether a fetch happened.
 * tearDown unregisters the scope from the web view's worker when one exists.
 */
package com.dianping.titans.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.WebOfflineAnswers;
import com.dianping.titans.js.PageCalls;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A merchant H5 page in the app's web screen (dpmer://web) registering its offline scope with the
 * page's service worker (registerServiceWorker): the worker fetches the scope's rules from the
 * config url the page names and keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceWorkerTest {
    private static final String PAGE = "https://e.merchant.example/app/peon-m/home.html";
    /**
     * A prefix of PAGE, as a legal scope needs to be; the refused case uses a scope outside it.
     */
    private static final String SCOPE = "https://e.merchant.example/app/peon-m";

    private MerchantApiServer server;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
        // the web view starts the page it loads
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
    }

    @After
    public void tearDown() {
        // The null check covers tests where the web view never got a worker.
        ServiceWorker worker = ServiceWorkerManager.getServiceWorker(webView);
        if (worker != null) {
            worker.unregister(SCOPE);
        }
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    /**
     * The wait matches callback('<id>' including the closing quote, so id "1" cannot match an
     * answer for "12".
     */
    private JSONObject register(String scope, String script, final String callbackId) throws Exception {
        PageCalls.request(webView, "registerServiceWorker",
                new JSONObject().put("scope", scope).put("script", script).toString(), callbackId);
        AppStart.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl())
                .contains("callback('" + callbackId + "'"));
        return PageCalls.answer(webView, "window.DPApp.callback", callbackId);
    }

    @Test
    public void pageRegistersItsScopeWithTheRulesFromItsConfigUrl() throws Exception {
        // Publishes two resources for project peon-m; without this the config url yields no rules,
        // as the next test shows.
        server.<WebOfflineAnswers>answers(WebOfflineAnswers.class).publish("peon-m", "index.js", "home.css");

        JSONObject answer = register(SCOPE, server.baseUrl() + "/titans/sw/peon-m.json", "1");
        assertEquals(answer.toString(), "success", answer.getString("status"));
        assertEquals(1, server.hits("/titans/sw/peon-m.json"));

        // the scope's rules now answer the page's resources (and only those the project publishes)
        ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
        // A query string on a published resource still matches, while an unpublished file under
        // the same scope does not.
        assertNotNull(manager.getFirstMatchedConfig(SCOPE + "/index.js?v=3", PAGE));
        assertNull(manager.getFirstMatchedConfig(SCOPE + "/other.js", PAGE));
    }

    @Test
    public void aProjectWithNoOfflineRulesIsNotRegistered() throws Exception {
        JSONObject answer = register(SCOPE, server.baseUrl() + "/titans/sw/peon-m.json", "2");
        assertEquals("fail", answer.getString("status"));
        assertEquals("configure empty", answer.getString("errorMsg"));
    }

    @Test
    public void aScopeThatDoesNotHoldThePageIsRefusedWithoutAFetch() throws Exception {
        // /app/other does not contain PAGE, so the call is refused before any fetch, which the
        // zero hit count confirms.
        JSONObject answer = register("https://e.merchant.example/app/other", server.baseUrl() + "/titans/sw/other.json", "3");
        assertEquals("fail", answer.getString("status"));
        assertEquals("scope illegal", answer.getString("errorMsg"));
        assertEquals(0, server.hits("/titans/sw/other.json"));
    }
}
