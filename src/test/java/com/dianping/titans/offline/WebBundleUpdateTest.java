/*
 * Runs the updateWebBundle and unregisterServiceWorker bridge calls from a page opened in
 * NovaTitansActivity, against bundles served by a local MerchantApiServer. setUp points
 * UrlConstants.offlineBundlesUrl at that server and logs an account in before the activity starts.
 * tearDown removes the scope's bundle from the OfflineManager singleton, restores the url, stops
 * the server and logs out, so the next test starts without this scope installed. Each test
 * publishes a bundle through WebOfflineAnswers, asks for an update, then inspects OfflineManager's
 * local configs and the files on disk directly.
 */
package com.dianping.titans.offline;

import static org.junit.Assert.assertEquals;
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
import com.dianping.titans.offline.entity.OfflineConfig;
import com.dianping.titans.offline.entity.OfflineRuleItem;
import com.dianping.titans.utils.UrlConstants;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A merchant H5 page in the app's web screen (dpmer://web) asking the container to bring its
 * offline bundle up to date (updateWebBundle): the bundle server names a new bundle, the container
 * downloads and installs it, and the page hears the result; unregisterServiceWorker drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBundleUpdateTest {
    private static final String PAGE = "https://e.merchant.example/app/peon-m-hornet-home/html/index.html";
    /**
     * PAGE's directory with no trailing slash; installed resource urls are SCOPE + "/" + file
     * name, as the app.js check shows.
     */
    private static final String SCOPE = "https://e.merchant.example/app/peon-m-hornet-home/html";

    private MerchantApiServer server;
    private WebView webView;
    /**
     * The bundle url from before setUp, put back in tearDown because
     * UrlConstants.offlineBundlesUrl is a static shared by every test in the process.
     */
    private String savedBundlesUrl;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start();
        savedBundlesUrl = UrlConstants.offlineBundlesUrl;
        UrlConstants.offlineBundlesUrl = server.baseUrl() + "/bundles/v2";
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
    }

    @After
    public void tearDown() {
        OfflineManager.getInstance().removeBundle(SCOPE);
        UrlConstants.offlineBundlesUrl = savedBundlesUrl;
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    /** Asks for the scope's update; the page's last answer once the update ended. */
    private JSONObject update(String callbackId) throws Exception {
        // The wait keys on "scope" in the last loaded url because the answer that ends the update
        // echoes the scope, as the success test asserts.
        PageCalls.request(webView, "updateWebBundle",
                new JSONObject().put("scope", SCOPE).put("group", "prod").put("env", "production").toString(), callbackId);
        AppStart.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("\"scope\""));
        return PageCalls.answer(webView, "window.DPApp.callback", callbackId);
    }

    @Test
    public void pageUpdatesItsBundleWhichIsInstalledAndThenDropped() throws Exception {
        WebOfflineAnswers bundles = server.answers(WebOfflineAnswers.class);
        // Two files, so the installed config should list two resources, with app.js second,
        // matching index 1 below.
        bundles.bundle(SCOPE, new String[][]{{"index.html", "text/html", "<html>首页</html>"},
                {"app.js", "application/javascript", "start();"}});

        JSONObject answer = update("1");
        assertEquals(answer.toString(), "success", answer.getString("status"));
        assertEquals(0, answer.getInt("errorCode"));
        assertEquals(SCOPE, answer.getString("scope"));

        OfflineConfig installed = OfflineManager.getInstance().getLocalConfigs().get(SCOPE);
        assertEquals(2, installed.getResource().size());
        OfflineRuleItem script = installed.getResource().get(1);
        assertEquals(SCOPE + "/app.js", script.getUrl());
        // The resource path points to the unpacked file on disk, whose bytes must equal the
        // content the server published.
        assertEquals("start();", new String(Files.readAllBytes(new File(script.getResourcePath()).toPath()),
                StandardCharsets.UTF_8));

        // unregisterServiceWorker is read with no idle wait. It must remove both the scope's
        // config and its files on disk.
        PageCalls.request(webView, "unregisterServiceWorker", new JSONObject().put("scope", SCOPE).toString(), "2");
        assertEquals("success", PageCalls.answer(webView, "window.DPApp.callback", "2").getString("status"));
        assertNull(OfflineManager.getInstance().getLocalConfigs().get(SCOPE));
        assertEquals(false, new File(script.getResourcePath()).exists());
    }

    @Test
    public void aBundleWhoseArchiveCannotBeFetchedFailsTheUpdate() throws Exception {
        WebOfflineAnswers bundles = server.answers(WebOfflineAnswers.class);
        bundles.bundle(SCOPE, new String[][]{{"index.html", "text/html", "<html>首页</html>"}});
        // Every archive download under /bundles/files/ answers 404, so the bundle list resolves
        // but its archive cannot be fetched.
        server.route("/bundles/files/*", (call, state) -> {
            throw new MerchantApiServer.ApiError(404, "错误", "gone");
        });

        JSONObject answer = update("3");
        // A failed update reports status "failed" with errorCode 2019, and nothing stays installed
        // for the scope.
        assertEquals("failed", answer.getString("status"));
        assertEquals(2019, answer.getInt("errorCode"));
        assertNull(OfflineManager.getInstance().getLocalConfigs().get(SCOPE));
    }
}
