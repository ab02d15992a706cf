/*
 * Signs the "demo" account in on the older sign-in screen and waits until the account service
 * holds a value. It then writes an already-passed refresh_in into the account_manager_sp
 * preferences. Opening the home screen should then make the SDK swap the stored token. The test
 * waits for the token in AccountStore to change. It then checks that the server saw one refresh
 * call, dropped the old session, and tied the new token to demo. setUp saves the SDK's global
 * login callback, and tearDown restores it, signs out, clears the stored account, resets the NV
 * flags and stops the server.
 */
package com.meituan.epassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.activity.MerchantMainActivity;
import com.dianping.merchant.main.activity.unifylogin.UnifyLogInActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.utils.AccountStore;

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
 * The sign-in's token renewed in the background: once its refresh time has come, the home screen's
 * read of the token has the SDK trade it and its refresh token for a new pair.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    /**
     * AccountGlobal.INSTANCE is shared across tests and sign-in can replace its callback, so the
     * one found at setUp is put back in tearDown.
     */
    private EPassportSDK.ILoginCallback savedCallback;
    private ActivityController<UnifyLogInActivity> login;
    private ActivityController<MerchantMainActivity> home;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        savedCallback = AccountGlobal.INSTANCE.getLoginCallback();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // Home is closed before login. Each is closed only if this run opened it and left it set.
        if (home != null) {
            home.pause().stop().destroy();
        }
        if (login != null) {
            login.pause().stop().destroy();
        }
        AccountGlobal.INSTANCE.initLoginCallback(savedCallback);
        // Signing out and clearing the stored account means the next test starts with no token on
        // record.
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theHomeScreenRenewsATokenWhoseRefreshTimeHasCome() throws Exception {
        login = Robolectric.buildActivity(UnifyLogInActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        ((TextView) login.get().findViewById(R.id.biz_tv_username)).setText("demo");
        ((TextView) login.get().findViewById(R.id.biz_tv_password)).setText("demo123");
        login.get().findViewById(R.id.biz_login_btn_account).performClick();
        // A non-empty edper() is the sign for the test that the sign-in has reached the account
        // service.
        AppStart.idleUntil(() -> !TextUtils.isEmpty(app.accountService().edper()));
        // The screen is closed here and set to null, so tearDown does not destroy it a second
        // time.
        login.pause().stop().destroy();
        login = null;
        // The first token is kept so the wait below can tell when it has been replaced.
        String first = AccountStore.getAccountToken(app);

        // the token's refresh time has come (six days on)
        app.getSharedPreferences("account_manager_sp", Context.MODE_PRIVATE).edit()
                .putInt("refresh_in", (int) (System.currentTimeMillis() / 1000) - 1).commit();
        // The refresh_in written above is the current epoch second minus one, so it has already
        // passed when the home screen reads the token. commit() writes before the screen is built.
        home = Robolectric.buildActivity(MerchantMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"))).setup();
        // Waits until AccountStore holds a token different from the first one.
        AppStart.idleUntil(() -> !first.equals(AccountStore.getAccountToken(app)));

        // Exactly one refresh request: the home screen's read traded the token once, not
        // repeatedly.
        assertEquals(1, server.hits("/bizapi/refreshtoken"));
        // The old token no longer maps to a session, so the server retired it when it issued the
        // new pair.
        assertNull(server.state().session(first));
        assertEquals("demo", server.state().session(AccountStore.getAccountToken(app)).accountName);
    }
}
