/*
 * Tests the Efte web screen through three ways of opening it, with an account logged in around
 * each test. The first test lets EfteIntentUtils start the screen from a plain activity, checks
 * that the intent resolves to DPEfteActivity, then builds it and inspects its fragment's web view.
 * The loaded URL must carry the account in place of the * placeholders, and a page call sent
 * through PageCalls must be answered with the account and agent. The second opens the dpmer link
 * with the page encoded in its url parameter, and the third points the screen at a unit whose
 * package version is saved in PkgFileManager's config.
 */
package com.dianping.web.efte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.efte.pkg.PkgFileManager;
import com.dianping.titans.js.PageCalls;
import com.dianping.utils.EfteIntentUtils;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An own-domain link opened in the Efte web screen the way EfteIntentUtils opens it: the page's
 * placeholders carry the account, and its calls ("efte://_?method=...") reach the app's Efte
 * handlers and come back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DPEfteActivityTest {
    /**
     * Both * values are placeholders that the screen fills in: edper gets the account's value, and
     * the checks below only require customerid= to follow it.
     */
    private static final String PAGE = "http://e.shopsite.example/shop/notes?edper=*&customerid=*";

    @Before
    public void setUp() {
        // Every test relies on this login for the edper value put into the page URL.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void linkOpensTheEfteScreenWhosePageCallsAreAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The helper must put the page address in the url extra, which the next assertion checks.
        EfteIntentUtils.startActivity(opener, PAGE);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        assertEquals(PAGE, intent.getStringExtra("url"));
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        assertEquals(DPEfteActivity.class.getName(), info.activityInfo.name);

        DPEfteActivity activity = Robolectric.buildActivity(DPEfteActivity.class, intent).setup().get();
        // The web view sits inside the fragment's pull-to-refresh wrapper, and getRefreshableView
        // unwraps it.
        WebView webView = ((PullToRefreshWebView) activity.dpEfteFragment.getView().findViewById(R.id.webview))
                .getRefreshableView();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // Only the prefix is compared, because this test does not fix the customerid value.
        assertTrue(loaded, loaded.startsWith("http://e.shopsite.example/shop/notes?edper=edper-of-shop01&customerid="));

        // The id 7 ties the call to its answer; answer looks for the reply under the same id.
        PageCalls.send(webView, "efte://_", "getEnv", "{}", "7");
        JSONObject env = PageCalls.answer(webView, "window.Efte.callback", "7");
        assertEquals("edper-of-shop01", env.getString("edper"));
        assertEquals("dpmerchant_android", env.getString("agent"));
    }

    @Test
    public void dpmerLinkWithAnEncodedAddressLoadsThatPage() {
        // Uri.encode escapes the page's own ?, & and =, so they stay inside the url parameter
        // instead of splitting the outer query.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://efteweb?url=" + Uri.encode(PAGE)));
        DPEfteActivity activity = Robolectric.buildActivity(DPEfteActivity.class, intent).setup().get();
        WebView webView = ((PullToRefreshWebView) activity.dpEfteFragment.getView().findViewById(R.id.webview))
                .getRefreshableView();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://e.shopsite.example/shop/notes?edper=edper-of-shop01&customerid="));
    }

    @Test
    public void unitPageOpensFromItsOfflinePackage() throws Exception {
        PkgFileManager packages = PkgFileManager.instance(RuntimeEnvironment.getApplication());
        // A config listing package shopnotes at version 3; saveConfig must report success before
        // the screen reads it.
        JSONObject config = new JSONObject("{\"packages\":{\"shopnotes\":{\"version\":\"3\"}}}");
        assertTrue(packages.saveConfig(config));
        // Reset before the screen opens and again in finally, so no in-memory latest config
        // affects this test or the next.
        packages.setLatestConfig(null);
        try {
            // With unit and path extras and no url, the screen loads the path plus ".html" from
            // that package's directory, so "index" becomes index.html.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://efteweb"))
                    .putExtra("unit", "shopnotes").putExtra("path", "index");
            DPEfteActivity activity = Robolectric.buildActivity(DPEfteActivity.class, intent).setup().get();
            WebView webView = ((PullToRefreshWebView) activity.dpEfteFragment.getView().findViewById(R.id.webview))
                    .getRefreshableView();
            assertEquals("file://" + packages.pathOfPkg("shopnotes") + "index.html", shadowOf(webView).getLastLoadedUrl());
            // The package directory repeats the unit and version pair:
            // /packages/shopnotes/3/shopnotes/3/.
            assertTrue(packages.pathOfPkg("shopnotes").endsWith("/packages/shopnotes/3/shopnotes/3/"));
        } finally {
            packages.setLatestConfig(null);
        }
    }
}
