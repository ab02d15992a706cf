package com.meituan.epassport.modules.login.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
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
 * The SDK's stock sign-in screen (EPassportSDK.login opens LoginActivity): the account tab's name
 * and password sign the account in and its session is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginScreenTest {

    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<LoginActivity> login;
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
        // login stays null when the test fails before the screen is built, and this guard keeps
        // tearDown from throwing over the real failure.
        if (login != null) {
            login.pause().stop().destroy();
        }
        AccountStore.clearAccount(app);
        BizPersistUtil.clearUser(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theAccountTabsPasswordSignsTheAccountIn() throws Exception {
        EPassportSDK.getInstance().login(app);
        // Robolectric only records the start request, so the intent is read back here and then
        // built by hand.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, opened).setup();
        // idleUntil runs queued work until the account button exists, so the clicks below never
        // hit a screen that is not filled in yet.
        AppStart.idleUntil(() -> login.get().findViewById(R.id.biz_login_btn_account) != null);
        LoginActivity screen = login.get();
        ((EditText) screen.findViewById(R.id.biz_tv_username)).setText("demo");
        ((EditText) screen.findViewById(R.id.biz_tv_password)).setText(server.state().findAccount("demo").password);
        screen.findViewById(R.id.biz_login_btn_account).performClick();

        // A non-empty token in AccountStore is the sign that sign-in finished, because the request
        // completes asynchronously.
        AppStart.idleUntil(() -> !TextUtils.isEmpty(AccountStore.getAccountToken(app)));
        // Exactly one loginv3 call is expected, so a doubled or retried request fails the test.
        assertEquals(1, server.hits("/bizapi/loginv3"));
        assertEquals("demo", server.state().session(AccountStore.getAccountToken(app)).accountName);
    }
}
