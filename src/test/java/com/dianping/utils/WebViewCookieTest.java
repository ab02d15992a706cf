package com.dianping.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dianping.account.MyAccountPortalActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Web pages' cookies: signing out from the account portal (dpmer://myaccount) first writes the
 * account, device and app values as cookies of the merchant web domains.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewCookieTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<MyAccountPortalActivity> portal;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // The controller is still null when the test fails before the portal is built, so there is
        // nothing to wind down.
        if (portal != null) {
            portal.pause().stop().destroy();
        }
        app.accountService().logout();
        CookieManager.getInstance().removeAllCookies(null);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void signingOutWritesTheAccountAndAppCookiesForTheWebDomains() throws Exception {
        // This one edper value is expected back twice, as the edper cookie and as the token
        // cookie.
        app.accountService().updateEdper("edper-of-shop01");
        portal = Robolectric.buildActivity(MyAccountPortalActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://myaccount"))).setup();
        portal.get().findViewById(R.id.logout).performClick();
        // The latest alert is the sign-out confirmation, and its positive button goes ahead with
        // the sign-out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the queued work that writes the cookies before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric's cookie store keeps one cookie a name, the last domain written: .sankuai.info
        String cookies = CookieManager.getInstance().getCookie(".sankuai.info");
        // Passing the whole cookie string as the message shows every cookie present when an
        // assertion fails.
        assertTrue(cookies, cookies.contains("edper=edper-of-shop01"));
        assertTrue(cookies, cookies.contains("token=edper-of-shop01"));
        assertTrue(cookies, cookies.contains("agent=dpmerchant_android"));
        // the sign-out itself ends before the test does
        AppStart.idleUntil(() -> TextUtils.isEmpty(app.accountService().edper()));
    }
}
