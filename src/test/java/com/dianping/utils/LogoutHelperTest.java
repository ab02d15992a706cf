/*
 * Drives a full sign-out against a local MerchantApiServer. setUp lets the app's start settle and
 * points the app's network at the server. The test then opens a server session for the demo
 * account and stores its token both as the account's edper and as a web cookie. It sends the
 * logout broadcast, then the clear-cache broadcast, and checks the server, the account, the
 * started activity and the cookies. tearDown resets every piece of process-wide state the test
 * touched, so none of it carries into the next test.
 */
package com.dianping.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dianping.base.app.MerApplication;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing out as the account screen does it (the logout broadcast to LogoutReceiver, then the
 * clear-cache one): the server ends the session, the app's account is gone, the login page opens
 * and the web cookies no longer carry the token.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutHelperTest {

    private MerApplication app;
    private MerchantApiServer server;
    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // Each step resets state that outlives the test: the signed-in account, the process-wide
        // cookie store, the network interceptor and the debug flag; the server goes last.
        app.accountService().logout();
        CookieManager.getInstance().removeAllCookies(null);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void signingOutEndsTheSessionDropsTheAccountAndClearsTheCookies() throws Exception {
        // The token the server issues is the value the app keeps as edper, and every later
        // assertion keys on this same string.
        String token = server.state().openSession(server.state().findAccount("demo"));
        app.accountService().updateEdper(token);
        CookieHelper.getInstance().setAccountCookies();
        // This precondition matters: the cookie carries the token before sign-out, so the final
        // assertFalse shows the clear-cache broadcast removed it.
        assertTrue(CookieManager.getInstance().getCookie("https://merchant.example/").contains("edper=" + token));

        AppNavigator.sendLogoutBroadcast(app);
        // Sign-out completes asynchronously, so the loop polls for at most 100 rounds of draining
        // the main looper and sleeping 20 ms, roughly 2 seconds. It stops as soon as edper is
        // empty.
        for (int i = 0; i < 100 && !TextUtils.isEmpty(app.accountService().edper()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A signed-out account reports an empty string here, not null.
        assertEquals("", app.accountService().edper());
        // Exactly one logout request reached the server, and the session it held for the token is
        // gone.
        assertEquals(1, server.hits("/mapi/logoutnew.mp"));
        assertNull(server.state().session(token));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("dpmer://unifylogin", String.valueOf(login.getData()));

        AppNavigator.sendClearCacheBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        String cookie = CookieManager.getInstance().getCookie("https://merchant.example/");
        // A null cookie string also counts as cleared.
        assertFalse(cookie != null && cookie.contains("edper=" + token));
    }
}
