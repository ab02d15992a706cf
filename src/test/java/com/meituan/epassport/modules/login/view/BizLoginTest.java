package com.meituan.epassport.modules.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLogInActivity;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginFakeActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's older sign-in tabs on dpmer://unifylogin: an account the service checks by phone is
 * sent, after its password, to the SMS screen, where a code texted to its phone finishes the
 * sign-in; an account with a weak password changes it first; the phone tab signs in the account of
 * the number with a code texted to it. Each ends with the app's account signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class BizLoginTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    /**
     * The account object held in server state: tests set its flags and read its password, phone
     * and shop id. The change-password test expects the server to update this same object.
     */
    private MerchantApiState.Account demo;
    /**
     * Global login callback as found before the test, restored in tearDown so each test ends with
     * the callback it started with.
     */
    private EPassportSDK.ILoginCallback savedCallback;
    private ActivityController<UnifyLogInActivity> login;
    private ActivityController<SmsVerifyActivity> verify;
    private ActivityController<UnifyLoginFakeActivity> handOver;
    private ActivityController<ChangePwdActivity> change;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        savedCallback = AccountGlobal.INSTANCE.getLoginCallback();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        demo = server.state().findAccount("demo");
    }

    @After
    public void tearDown() {
        // Screens are destroyed newest first (change, hand-over, SMS, sign-in, plain host); a null
        // one was never built or was already destroyed by smsScreen.
        if (change != null) {
            change.pause().stop().destroy();
        }
        if (handOver != null) {
            handOver.pause().stop().destroy();
        }
        if (verify != null) {
            verify.pause().stop().destroy();
        }
        if (login != null) {
            login.pause().stop().destroy();
        }
        if (host != null) {
            host.pause().stop().destroy();
        }
        // Restores the saved callback, logs the app out and clears the stored account so the next
        // test starts signed out.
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

        // Two loginv3 calls are expected: the password submit and the code submit.
        assertEquals(2, server.hits("/bizapi/loginv3"));
        assertEquals("demo", server.state().session(EPassportSDK.getInstance().getToken(app)).accountName);
        // the sign-in screen is gone: the token goes on to the trade screen, which signs the app in
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnifyLoginFakeActivity.class.getName(), next.getComponent().getClassName());
        handOver = Robolectric.buildActivity(UnifyLoginFakeActivity.class, next).setup();
        // Waits for the account service's edper to become non-empty, the sign that the app signed
        // in, before comparing shop ids.
        AppStart.idleUntil(() -> !TextUtils.isEmpty(app.accountService().edper()));
        assertEquals(demo.shopAccountId, app.accountService().shopAccountId());
    }

    @Test
    public void aWrongCodeSignsNobodyIn() throws Exception {
        SmsVerifyActivity screen = smsScreen();
        ((EditText) screen.findViewById(R.id.captcha_edit)).setText(server.state().smsCode(demo.phoneNo) + "1");
        // The code typed just above has 1 appended, so it is one character longer than the texted
        // one, e.g. 4821 becomes 48211.
        screen.findViewById(R.id.commit_btn).performClick();
        // Waits for both the second loginv3 call and a toast; the screen must then stay open and
        // the SDK hold no token.
        AppStart.idleUntil(() -> server.hits("/bizapi/loginv3") == 2 && ShadowToast.getTextOfLatestToast() != null);

        assertFalse(screen.isFinishing());
        assertTrue(TextUtils.isEmpty(EPassportSDK.getInstance().getToken(app)));
    }

    @Test
    public void aCodeSentJustBeforeLeavingTheScreenStillFinishesTheSignInOnReturn() throws Exception {
        SmsVerifyActivity screen = smsScreen();
        ((EditText) screen.findViewById(R.id.captcha_edit)).setText(server.state().smsCode(demo.phoneNo));
        screen.findViewById(R.id.commit_btn).performClick();
        // the user looks at another app for a moment, then comes back
        verify.pause().stop().restart().resume();
        // The submit went out before the pause, and the screen must still finish after resume with
        // demo's session behind the token.
        AppStart.idleUntil(screen::isFinishing);

        assertEquals("demo", server.state().session(EPassportSDK.getInstance().getToken(app)).accountName);
    }

    @Test
    public void aCheckingPageWithoutButtonTextSendsTheSmsStepAsACheck() throws Exception {
        // needSmsCheck sends the password sign-in on to the SMS step; here the fragment sits in a
        // plain FragmentActivity with 1 as its second argument.
        demo.needSmsCheck = true;
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BizLoginFragment.newInstance(null, 1)).commitNow();
        AppStart.idleUntil(() -> activity.findViewById(R.id.biz_login_btn_account) != null);
        ((TextView) activity.findViewById(R.id.biz_tv_username)).setText("demo");
        ((TextView) activity.findViewById(R.id.biz_tv_password)).setText(demo.password);
        activity.findViewById(R.id.biz_login_btn_account).performClick();
        // peek leaves the intent in place so the poll can repeat; getNextStartedActivity below
        // then takes it.
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsVerifyActivity.class.getName(), next.getComponent().getClassName());
        // a check, not a sign-in: the SMS screen confirms the account and the page stays
        assertEquals(1, next.getIntExtra(SmsVerifyActivity.BEHAVIOR, 0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aChangedWeakPasswordFinishesTheSignIn() throws Exception {
        // needChangePwd leads the sign-in to start the change-password screen for a result before
        // the app is signed in.
        demo.needChangePwd = true;
        UnifyLogInActivity activity = passwordSignIn();
        // The change screen is started for a result, so the for-result queue is polled rather than
        // the plain one.
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChangePwdActivity.class.getName(), next.intent.getComponent().getClassName());
        // not signed in to the app before the change
        assertTrue(TextUtils.isEmpty(app.accountService().edper()));
        change = Robolectric.buildActivity(ChangePwdActivity.class, next.intent).setup();
        ChangePwdActivity screen = change.get();
        ((TextView) screen.findViewById(R.id.origin_pwd)).setText("demo123");
        ((TextView) screen.findViewById(R.id.new_pwd)).setText("stronger456");
        screen.findViewById(R.id.complete_button).performClick();
        AppStart.idleUntil(screen::isFinishing);
        assertEquals("stronger456", demo.password);
        assertFalse(demo.needChangePwd);

        // the change's result goes back to the sign-in screen, which signs the app's account in
        shadowOf(activity).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppStart.idleUntil(() -> !TextUtils.isEmpty(app.accountService().edper()));
        // The app account's edper must equal the SDK token, showing the sign-in passed on the
        // token the SDK holds.
        assertEquals(EPassportSDK.getInstance().getToken(app), app.accountService().edper());
        assertEquals(demo.shopAccountId, app.accountService().shopAccountId());
    }

    @Test
    public void aTextedCodeSignsInTheAccountOfThePhone() throws Exception {
        UnifyLogInActivity activity = phoneTab();
        ((TextView) activity.findViewById(R.id.biz_tv_phone)).setText(demo.phoneNo);
        // Waits for the get-code button to become enabled after the phone is typed, before
        // clicking it.
        AppStart.idleUntil(() -> activity.findViewById(R.id.biz_btn_getCode).isEnabled());
        activity.findViewById(R.id.biz_btn_getCode).performClick();
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);

        ((TextView) activity.findViewById(R.id.biz_tv_msgcode)).setText(server.state().smsCode(demo.phoneNo));
        // Likewise waits for the sign-in button to enable once the code is typed.
        AppStart.idleUntil(() -> activity.findViewById(R.id.biz_login_btn_mobile).isEnabled());
        activity.findViewById(R.id.biz_login_btn_mobile).performClick();
        AppStart.idleUntil(() -> !TextUtils.isEmpty(app.accountService().edper()));

        assertEquals("demo", server.state().session(EPassportSDK.getInstance().getToken(app)).accountName);
        assertEquals(demo.shopAccountId, app.accountService().shopAccountId());
    }

    @Test
    public void enterOnTheTypedCodeSignsInTheAccountOfThePhone() throws Exception {
        UnifyLogInActivity activity = phoneTab();
        ((TextView) activity.findViewById(R.id.biz_tv_phone)).setText(demo.phoneNo);
        AppStart.idleUntil(() -> activity.findViewById(R.id.biz_btn_getCode).isEnabled());
        activity.findViewById(R.id.biz_btn_getCode).performClick();
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);

        TextView code = activity.findViewById(R.id.biz_tv_msgcode);
        code.setText(server.state().smsCode(demo.phoneNo));
        // Only an ENTER key-down is sent; the test expects the code field's key handling to submit
        // the phone sign-in without a button click.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppStart.idleUntil(() -> !TextUtils.isEmpty(app.accountService().edper()));

        // One SMS send must have happened, and the app must be signed in as demo's shop account.
        assertEquals(1, server.hits("/bizverify/sendMobileLoginSms"));
        assertEquals(demo.shopAccountId, app.accountService().shopAccountId());
    }

    /** Demo's password sign-in under the SMS check, and the SMS screen it starts, which texts the code. */
    private SmsVerifyActivity smsScreen() throws Exception {
        // Turns the SMS step on before the password is sent.
        demo.needSmsCheck = true;
        UnifyLogInActivity activity = passwordSignIn();
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsVerifyActivity.class.getName(), next.getComponent().getClassName());
        // The SMS screen receives demo's phone in masked form in its maskmobile extra.
        assertEquals("138****0000", next.getStringExtra("maskmobile"));
        // the SDK closes the sign-in screen behind the SMS step; the system destroys it
        assertTrue(activity.isFinishing());
        // Destroyed by hand in place of the system, then nulled so tearDown does not destroy it a
        // second time.
        login.pause().stop().destroy();
        login = null;
        verify = Robolectric.buildActivity(SmsVerifyActivity.class, next).setup();
        // the screen asks for the code as it opens
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);
        // Opening the SMS screen must send exactly one account SMS-code request.
        assertEquals(1, server.hits("/bizverify/sendAccountSmsCode"));
        return verify.get();
    }

    /** The sign-in screen of dpmer://unifylogin, demo's name and password typed and sent. */
    private UnifyLogInActivity passwordSignIn() {
        UnifyLogInActivity activity = signInScreen();
        ((TextView) activity.findViewById(R.id.biz_tv_username)).setText("demo");
        ((TextView) activity.findViewById(R.id.biz_tv_password)).setText(demo.password);
        activity.findViewById(R.id.biz_login_btn_account).performClick();
        return activity;
    }

    /**
     * Moves the sign-in pager to item 1, the phone tab that the phone-code tests use.
     */
    private UnifyLogInActivity phoneTab() {
        UnifyLogInActivity activity = signInScreen();
        ((ViewPager) activity.findViewById(R.id.biz_login_viewpager)).setCurrentItem(1);
        return activity;
    }

    private UnifyLogInActivity signInScreen() {
        // Each helper call builds a fresh sign-in screen and stores its controller in login so
        // tearDown destroys it.
        login = Robolectric.buildActivity(UnifyLogInActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        return login.get();
    }
}
