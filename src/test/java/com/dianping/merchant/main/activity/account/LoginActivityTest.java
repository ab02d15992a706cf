/*
 * Signs in through the login screen against a local MerchantApiServer, then checks the request
 * count, the values the account service kept, and where the app goes next. The launch page is then
 * built from the login's own intent to check it sends a signed-in merchant home. The guide-page
 * preference is set before the launch page is built, and tearDown clears it along with the account
 * and mock routing.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen's sign-in: its request reaches the merchant API stand-in, and the decoded
 * account is handed to the account service before the screen opens the launch page, which sends
 * the signed-in merchant on to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // the account service is one instance a process: leave no one signed in for the next test
        ((DPApplication) RuntimeEnvironment.getApplication()).accountService().logout();
        // Clears the guide flag this test sets, so the launch page's first-run path is not skipped
        // in later tests.
        guideShown().edit().clear().commit();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /**
     * The preferences file holding the hasshowguidepage flag; the test sets it true before the
     * launch page is built and clears the whole file in tearDown.
     */
    private static SharedPreferences guideShown() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE);
    }

    @Test
    public void loginStoresTheAccountAndLeadsHome() throws Exception {
        DPApplication app = (DPApplication) RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.pwd)).setText("demo123");
        login.findViewById(R.id.login_btn).performClick();

        // A hand-rolled wait with a 20-second deadline: it idles the main looper every 10 ms until
        // the login screen finishes. If the deadline passes, the assert below fails with a message
        // instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("login did not finish", login.isFinishing());
        // Exactly one login request reached the server, so the screen did not retry or send twice.
        assertEquals(1, server.hits("/mapi/login.mp"));

        DefaultAccountService account = app.accountService();
        // A non-empty edper shows the account service kept a session from the login answer.
        assertNotNull(account.edper());
        assertTrue(account.edper().length() > 0);
        assertEquals("demo", account.accountName());
        // 5001 and 1001 are the shop account and shop ids of the server's demo account, so these
        // checks prove the decoded answer was stored.
        assertEquals(5001, account.shopAccountId());
        assertEquals(1001, account.shopId());

        // The launch intent is read from the application's shadow, and its URL is the one the
        // login screen opened.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://launch"), next.getData());

        // the launch page, opened as the login screen opens it, takes a signed-in merchant home
        guideShown().edit().putBoolean("hasshowguidepage", true).commit();
        // Built with the very intent the login started, so the launch page sees what the login
        // passed it.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        AppStart.idleUntil(launch::isFinishing);
        assertTrue("the launch page stayed", launch.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://home"), home.getData());
        // The home URL is checked by the class it resolves to in the manifest, given by name as a
        // string.
        assertEquals("com.dianping.activity.MerchantMainActivity",
                app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
    }
}
