package com.meituan.epassport.modules.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLogInActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in's second step (dpmer://unifylogin): an account the service checks by phone is sent,
 * after its password, to the SMS screen, where a code texted to its phone finishes the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsVerifyTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    private MerchantApiState.Account demo;
    private EPassportSDK.ILoginCallback savedCallback;
    private ActivityController<UnifyLogInActivity> login;
    private ActivityController<SmsVerifyActivity> verify;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        savedCallback = AccountGlobal.INSTANCE.getLoginCallback();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        demo = server.state().findAccount("demo");
        demo.needSmsCheck = true;
    }

    @After
    public void tearDown() {
        if (verify != null) {
            verify.pause().stop().destroy();
        }
        if (login != null) {
            login.pause().stop().destroy();
        }
        AccountGlobal.INSTANCE.initLoginCallback(savedCallback);
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aTextedCodeFinishesTheSignInThePasswordBegan() throws Exception {
        SmsVerifyActivity screen = smsScreen();
        ((EditText) screen.findViewById(R.id.captcha_edit)).setText(server.state().smsCode(demo.phoneNo));
        screen.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(screen::isFinishing);

        assertEquals(2, server.hits("/bizapi/loginv3"));
        assertEquals("demo", server.state().session(EPassportSDK.getInstance().getToken(app)).accountName);
    }

    @Test
    public void aWrongCodeSignsNobodyIn() throws Exception {
        SmsVerifyActivity screen = smsScreen();
        ((EditText) screen.findViewById(R.id.captcha_edit)).setText(server.state().smsCode(demo.phoneNo) + "1");
        screen.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> server.hits("/bizapi/loginv3") == 2 && ShadowToast.getTextOfLatestToast() != null);

        assertFalse(screen.isFinishing());
        assertTrue(TextUtils.isEmpty(EPassportSDK.getInstance().getToken(app)));
    }

    /** Signs in with demo's password at dpmer://unifylogin and opens the SMS screen it starts, which texts the code. */
    private SmsVerifyActivity smsScreen() throws Exception {
        login = Robolectric.buildActivity(UnifyLogInActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLogInActivity activity = login.get();
        ((TextView) activity.findViewById(R.id.biz_tv_username)).setText("demo");
        ((TextView) activity.findViewById(R.id.biz_tv_password)).setText(demo.password);
        activity.findViewById(R.id.biz_login_btn_account).performClick();
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("138****0000", next.getStringExtra("maskmobile"));
        verify = Robolectric.buildActivity(SmsVerifyActivity.class, next).setup();
        // the screen asks for the code as it opens
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);
        assertEquals(1, server.hits("/bizverify/sendAccountSmsCode"));
        return verify.get();
    }
}
