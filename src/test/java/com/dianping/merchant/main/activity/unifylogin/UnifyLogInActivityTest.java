package com.dianping.merchant.main.activity.unifylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.view.BizLoginFragment;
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
 * dpmer://unifylogin, the sign-in screen a returning user gets, resolved through the manifest:
 * its form shows, an account typed into it reaches the sign-in service (the stand-in), and the
 * SDK's token then signs the app's account service in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifyLogInActivityTest {

    /**
     * Installs the sign-in SDK for each test.
     */
    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    /**
     * Held so tearDown can restore the global callback that the screen sets.
     */
    private EPassportSDK.ILoginCallback savedCallback;
    private ActivityController<UnifyLogInActivity> login;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        // Captured before AppStart.settle() and before the screen runs, so the value restored
        // later is the one from before this test.
        savedCallback = AccountGlobal.INSTANCE.getLoginCallback();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        if (login != null) {
            login.pause().stop().destroy();
        }
        // Without this, a later test would inherit the callback bound to this destroyed screen.
        AccountGlobal.INSTANCE.initLoginCallback(savedCallback);
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void unifyLoginUrlOpensTheSignInFormAndATypedSignInReachesTheService() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"));
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Checks the manifest's mapping of the URL to this activity.
        assertEquals(UnifyLogInActivity.class.getName(), info.activityInfo.name);

        login = Robolectric.buildActivity(UnifyLogInActivity.class, intent).setup();
        UnifyLogInActivity activity = login.get();
        // signed out, the sign-in screen stays (it does not send the user on to another sign-in)
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment) instanceof BizLoginFragment);
        Button signIn = activity.findViewById(R.id.biz_login_btn_account);
        assertTrue(signIn.isShown());
        assertEquals("登录", signIn.getText().toString());

        ((TextView) activity.findViewById(R.id.biz_tv_username)).setText("demo");
        ((TextView) activity.findViewById(R.id.biz_tv_password)).setText("demo123");
        // Runs main-thread work posted by the text changes before the click, so the form has taken
        // in both fields.
        shadowOf(Looper.getMainLooper()).idle();
        signIn.performClick();
        AppStart.idleUntil(() -> server.hits("/bizapi/loginv3") > 0);
        // Exactly one call, so a single click does not send the sign-in twice.
        assertEquals(1, server.hits("/bizapi/loginv3"));

        // The SDK's success hands its token to the screen, which signs the app's account in.
        AppStart.idleUntil(() -> !TextUtils.isEmpty(app.accountService().edper()));
        // The app's session is the SDK's own token, handed over once the SDK reports success.
        assertEquals(EPassportSDK.getInstance().getToken(app), app.accountService().edper());
        // The shop account id comes from the server's demo account, so the sign-in filled in more
        // than the token.
        assertEquals(server.state().findAccount("demo").shopAccountId, app.accountService().shopAccountId());
        // and the signed-in merchant goes home
        assertEquals(Uri.parse("dpmer://home"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
