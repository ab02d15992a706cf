package com.meituan.epassport.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginFakeActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.fragment.SmsFragment;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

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
 * Signing in on the app's sign-in screen (dpmer://unifylogin) when the sign-in service asks for a
 * change first (a weak password, a sign-in name that is a phone number): the SDK asks for the new
 * value, the service takes it, and the sign-in goes on; or for its risk check, passed with a code
 * texted to the account's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInChangeTest {

    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<UnifyLoginActivityV2> login;
    /**
     * Set only in the risk-check test, where the YodaConfirmActivity is built from the captured
     * intent.
     */
    private ActivityController<YodaConfirmActivity> check;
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
        // The risk-check screen was opened from the sign-in screen, so it is closed first.
        if (check != null) {
            check.pause().stop().destroy();
        }
        if (login != null) {
            login.pause().stop().destroy();
        }
        // Callbacks, the stored account and the NV flags all outlive the test, so each is reset
        // before the server stops.
        PluginRegistry.getInstance().clearAccountCallback();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aWeakPasswordIsChangedBeforeTheSignInGoesOn() throws Exception {
        // The Account returned is the server's live record; the flag set here changes how the
        // server answers, and its fields are read at the end to see what it took.
        MerchantApiState.Account demo = server.state().findAccount("demo");
        demo.needChangePwd = true;
        UnifyLoginActivityV2 activity = signIn("demo", "demo123");
        // Waits for the dialog's view as well as the fragment, because the test reads fields from
        // that view.
        AppStart.idleUntil(() -> shown(activity, WeakPasswordFragmentV2.class) != null);

        WeakPasswordFragmentV2 change = shown(activity, WeakPasswordFragmentV2.class);
        ((TextView) change.getView().findViewById(R.id.v2_origin_pwd)).setText("demo123");
        ((TextView) change.getView().findViewById(R.id.v2_new_pwd)).setText("stronger456");
        change.getView().findViewById(R.id.v2_complete_button).performClick();
        // The sign-in going on shows up as a request to start an activity, which the shadow
        // records rather than launches.
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // getNextStartedActivity both reads the intent and removes it from the shadow's queue.
        assertEquals(UnifyLoginFakeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server stored the new password and cleared the flag, so the change was accepted, not
        // just sent.
        assertEquals("stronger456", demo.password);
        assertFalse(demo.needChangePwd);
    }

    @Test
    public void aPhoneNumberSignInNameIsChangedBeforeTheSignInGoesOn() throws Exception {
        // No flag is set on this account; its eleven-digit name alone is what the test expects to
        // lead to the name-change dialog.
        MerchantApiState.Account account = server.state().addAccount(
                new MerchantApiState.Account(5003, 1001, "13900000003", "north123", null));
        UnifyLoginActivityV2 activity = signIn("13900000003", "north123");
        AppStart.idleUntil(() -> shown(activity, SensetiveModifyFragmentV2.class) != null);

        SensetiveModifyFragmentV2 change = shown(activity, SensetiveModifyFragmentV2.class);
        ((TextView) change.getView().findViewById(R.id.et_account)).setText("north_shop");
        change.getView().findViewById(R.id.btn_modify).performClick();
        // Once the new name is accepted, the sign-in is expected to continue to its next screen.
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(UnifyLoginFakeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server's record now carries the new name.
        assertEquals("north_shop", account.accountName);
    }

    @Test
    public void aRiskCheckPassedWithATextedCodeLetsTheSignInGoOn() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        demo.needSmsCheck = true;
        UnifyLoginActivityV2 activity = signIn("demo", "demo123");
        // With needSmsCheck set, the first screen the sign-in starts is the risk check, not the
        // sign-in's next screen.
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(YodaConfirmActivity.class.getName(), opened.getComponent().getClassName());

        // The risk-check screen is built from the exact intent the sign-in sent, so it gets all
        // the extras it was given.
        check = Robolectric.buildActivity(YodaConfirmActivity.class, opened).setup();
        YodaConfirmActivity screen = check.get();
        // The screen loads its SMS step asynchronously; waiting for SmsFragment in the root
        // container comes before clicking its buttons.
        AppStart.idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.yoda_activity_rootView) instanceof SmsFragment);
        screen.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        // The server records the texted code per phone number, so a non-null code means the send
        // request has arrived.
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);
        ((EditText) screen.findViewById(R.id.yoda_sms_voice_editText_code)).setText(server.state().smsCode(demo.phoneNo));
        screen.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(UnifyLoginFakeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Two password requests: the first one, which the server met with the risk check, and the
        // retry after the check passed.
        assertEquals(2, server.hits("/gw/login/password"));
        // The token the SDK now holds must map to demo's session on the server.
        assertEquals("demo", server.state().session(EPassportSDK.getInstance().getToken(app)).accountName);
    }

    /**
     * Opens the sign-in screen, fills in both fields and clicks; it returns at once, and each
     * caller waits for what should follow.
     */
    private UnifyLoginActivityV2 signIn(String name, String password) {
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLoginActivityV2 activity = login.get();
        ((EPassportFormEditText) activity.findViewById(R.id.pfet_input_account)).setText(name);
        ((EPassportFormEditText) activity.findViewById(R.id.pfet_input_password)).setText(password);
        activity.findViewById(R.id.account_login_btn).performClick();
        return activity;
    }

    /** The dialog of this type the sign-in screen shows, once it has its view. */
    private static <T extends Fragment> T shown(UnifyLoginActivityV2 activity, Class<T> type) {
        // Only the top-level fragments are searched; the first fragment of the type whose view
        // exists is returned, and null means it has not been shown yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }
}
