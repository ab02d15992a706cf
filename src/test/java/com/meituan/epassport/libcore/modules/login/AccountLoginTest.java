/*
 * Drives the SDK's v1 sign-in screen under Robolectric against a MerchantApiServer that setUp
 * installs as the app's mock server. The test opens the app's unifylogin screen as host, asks the
 * SDK to start its sign-in screen from it, and builds that screen from the intent the host
 * recorded. After the password sign-in, the hand-over shows up as the next activity the host
 * starts. The server's hit count and session table then confirm which account signed in.
 */
package com.meituan.epassport.libcore.modules.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginFakeActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.BizPersistUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The SDK's v1 sign-in screen (EPassportSDK.startLoginActivity, here over the app's sign-in
 * screen): the account tab's name and password sign the account in, and the sign-in screen's
 * callback hands over to the merchant session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private MerApplication app;
    private MerchantApiServer server;
    /**
     * The screen the SDK's sign-in screen is started from; the hand-over after sign-in is read
     * from the activities this screen starts.
     */
    private ActivityController<UnifyLoginActivityV2> host;
    private ActivityController<EPassportLoginActivity> login;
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
        if (login != null) {
            // The SDK screen goes before the host that started it.
            login.pause().stop().destroy();
        }
        if (host != null) {
            host.pause().stop().destroy();
        }
        // The callback registry, stored account and user, network mock interceptor and debug flag
        // all outlive a single test. They are reset here so the next test does not start signed in
        // or with the callback still set.
        PluginRegistry.getInstance().clearAccountCallback();
        AccountStore.clearAccount(app);
        BizPersistUtil.clearUser(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theAccountsPasswordSignsItIn() throws Exception {
        host = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        EPassportSDK.getInstance().startLoginActivity(host.get());
        // getNextStartedActivity takes the intent the SDK started from the host. Robolectric
        // records it without launching it, so the screen is built from it here.
        login = Robolectric.buildActivity(EPassportLoginActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();
        EPassportLoginActivity screen = login.get();
        ((EditText) screen.findViewById(R.id.username)).setText("demo");
        ((EditText) screen.findViewById(R.id.password)).setText(server.state().findAccount("demo").password);
        screen.findViewById(R.id.login_btn).performClick();

        // peek leaves the intent queued, so the assertion below can still take it with
        // getNextStartedActivity.
        AppStart.idleUntil(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
        assertEquals(UnifyLoginFakeActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        // Exactly one sign-in request reached the server; a repeated submit would show up here.
        assertEquals(1, server.hits("/bizapi/loginv5"));
        // The token the app stored must be the key of a server session that belongs to demo. This
        // ties the app's stored state to the server's.
        assertEquals("demo", server.state().session(BizPersistUtil.getToken(app)).accountName);
    }
}
