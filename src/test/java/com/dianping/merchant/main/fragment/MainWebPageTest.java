/*
 * Opens the older home screen signed in to the demo account against the API server, switches tabs
 * and finds the web fragment among the attached fragments. It checks the URL loaded first. It then
 * calls the web view client's shouldOverrideUrlLoading directly with a link whose shopaccountid,
 * edper and agent values are "*". The client takes that link over and loads a copy filled from the
 * account, and lets the filled link load untouched. A shadow of the context implementation sends
 * ordered broadcasts as plain ones, and setUp and tearDown handle sign-in and clean-up.
 */
package com.dianping.merchant.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.home.MerchantMainActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The older home's web tab (MainWebFragment on the Efte page of MerchantWebFragment): a link on
 * the shop site gets its "=*" placeholders filled with the signed-in account's values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainWebPageTest.ShadowPlainBroadcasts.class)
public class MainWebPageTest {

    /** The home's data source answers by ordered broadcasts, sent plain here (see MerchantMainActivityTest). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowPlainBroadcasts extends ShadowContextImpl {
        @Implementation
        @Override
        protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
            // The intent and permission pass through unchanged; only the ordered delivery is
            // replaced by a plain send.
            sendBroadcast(intent, receiverPermission);
        }
    }

    private MerchantApiServer server;
    private ActivityController<MerchantMainActivity> controller;
    private MerchantApiState.Account demo;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // start() returns the server itself, so it can be chained and kept.
        server = new MerchantApiServer().start().useAsAppMockServer();
        demo = server.state().findAccount("demo");
        // The session opened here is the edper the account service later hands back and the filled
        // link must contain.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
    }

    @After
    public void tearDown() {
        // controller stays null if the test fails before building the home screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aShopSiteLinkOpensWithTheAccountsValues() throws Exception {
        controller = Robolectric.buildActivity(MerchantMainActivity.class).setup();
        MerchantMainActivity home = controller.get();
        // clickItem(1) picks the tab holding the web page; settling lets the fragment attach and
        // make its first load.
        home.clickItem(1);
        AppStart.settle();
        MainWebFragment page = null;
        // The last MainWebFragment found among the attached fragments is used.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainWebFragment) {
                page = (MainWebFragment) f;
            }
        }
        WebView webView = ((PullToRefreshWebView) page.getView().findViewById(R.id.webview)).getRefreshableView();
        // Before any link is clicked, the tab shows its fixed starting page.
        assertEquals("http://e.merchant.example/shopclaim/expertise/list", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Read from the account service so the expected link carries whatever session the app
        // holds.
        String edper = DPApplication.instance().accountService().edper();
        // True means the client took the link over and loaded its own filled copy: shopaccountid
        // and edper come from the account and agent becomes dpmerchant_android.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.shopsite.example/deal?shopaccountid=*&edper=*&agent=*"));
        assertEquals("https://m.shopsite.example/deal?shopaccountid=" + demo.shopAccountId + "&edper=" + edper
                + "&agent=dpmerchant_android", shadowOf(webView).getLastLoadedUrl());
        // the filled link, handed back, loads as it is
        assertFalse(client.shouldOverrideUrlLoading(webView, shadowOf(webView).getLastLoadedUrl()));
    }
}
