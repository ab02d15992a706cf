package com.dianping.merchant.main.activity.autotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;

import com.dianping.base.app.MerApplication;
import com.dianping.merchant.main.activity.app.SplashScreenActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.utils.AccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The auto-test sign-in of a debuggable build: the splash screen started with the test's extras
 * (signin, account, password, env_urlScheme) signs the account in through the sign-in SDK (the
 * stand-in service), hands its token to the app's account service and opens the home page with
 * the page the test asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTestLoginTest {

    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<SplashScreenActivity> splash;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE).edit().putBoolean("hasshowguidepage", true).commit();
    }

    @After
    public void tearDown() {
        if (splash != null) {
            splash.pause().stop().destroy();
        }
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // the splash keeps a debuggable launch's scheme intent in a static for later launches
        ReflectionHelpers.setStaticField(SplashScreenActivity.class, "testUrlScheme", null);
        app.getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE).edit().clear().commit();
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theSplashSignsTheTestAccountInAndOpensTheAskedPage() throws Exception {
        Intent start = new Intent(app, SplashScreenActivity.class)
                .putExtra("signin", "1")
                .putExtra("account", "demo")
                .putExtra("password", "demo123")
                .putExtra("env_urlScheme", "dpmer://debug");
        splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup();

        Intent home = null;
        for (int i = 0; i < 500 && home == null; i++) {
            Thread.sleep(20);
            // the network's timers (the tunnel's wait among them) run by the test clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Uri.parse("dpmer://home").equals(next.getData())) {
                    home = next;
                }
            }
        }

        assertEquals(1, server.hits("/bizapi/loginv3"));
        String token = app.accountService().edper();
        assertNotNull(server.state().session(token));
        assertEquals("demo", server.state().session(token).accountName);
        assertNotNull("the home page opened", home);
        Intent asked = home.getParcelableExtra("loginIntent");
        assertEquals(Uri.parse("dpmer://debug"), asked.getData());
        assertEquals(app.getPackageName(), asked.getPackage());
    }
}
