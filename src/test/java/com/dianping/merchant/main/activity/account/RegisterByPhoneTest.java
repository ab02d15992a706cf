/*
 * Registers a new shop account by phone against a local MerchantApiServer, from the code check
 * through the first password to sign-in. The server creates the account during the code check, and
 * the test looks that record up by phone to compare the tip text, password and shop account id.
 * Each screen is resolved through the manifest and then built from the intent the previous one
 * started. tearDown signs out and turns mock routing off.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering a shop account by phone (dpmer://registerbyphone): the texted code checks the phone,
 * the server creates the phone's account, the password screen (dpmer://resetpassword) sets its
 * first password and signs it in, and the launch page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterByPhoneTest {

    /**
     * The phone being registered; the server record created for it is looked up by this number
     * once the code has been checked.
     */
    private static final String PHONE = "13900000001";

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aCheckedPhoneGetsAnAccountThatSignsIn() throws Exception {
        DPApplication app = DPApplication.instance();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://registerbyphone"));
        assertEquals(RegisterByPhoneActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        RegisterByPhoneActivity register = Robolectric.buildActivity(RegisterByPhoneActivity.class, intent).setup().get();

        ((PhoneNumberLayout) register.findViewById(R.id.phone_number)).getEditText().setText(PHONE);
        register.findViewById(R.id.send_code).performClick();
        // Waiting for the send button to turn unclickable as well ensures the screen has handled
        // the send answer before the code is typed.
        AppStart.idleUntil(() -> server.state().smsCode(PHONE) != null && !register.findViewById(R.id.send_code).isClickable());
        ((EditText) register.findViewById(R.id.code)).setText(server.state().smsCode(PHONE));
        register.findViewById(R.id.submit).performClick();
        // Submitting the code is asynchronous; the wait ends when the password screen is started
        // for a result.
        AppStart.idleUntil(() -> shadowOf(register).peekNextStartedActivityForResult() != null);

        // The record exists only after the code check, since the server creates it then; its
        // generated accountName feeds the tip check below.
        MerchantApiState.Account account = server.state().findAccountByPhone(PHONE);
        Intent reset = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(ResetPasswordActivity.class.getName(), app.getPackageManager().resolveActivity(reset, 0).activityInfo.name);
        ResetPasswordActivity password = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        // The tip is the fixed prefix followed by a line break and the server-generated account
        // name, so it checks that the screen shows the name the server assigned.
        assertEquals("入驻成功，您的账号为：\n" + account.accountName, ((TextView) password.findViewById(R.id.tip)).getText().toString());
        ((EditText) password.findViewById(R.id.new_pwd)).setText("shop2026");
        ((EditText) password.findViewById(R.id.new_pwd_confirm)).setText("shop2026");
        password.findViewById(R.id.submit).performClick();
        // The screen finishes once the password is set and the sign-in is done.
        AppStart.idleUntil(password::isFinishing);

        // The first password landed on the server record, and the account service holds the new
        // account's shop account id.
        assertEquals("shop2026", account.password);
        assertEquals(account.shopAccountId, app.accountService().shopAccountId());
        // The launch page is read from the application's shadow, as the last step of the
        // registration.
        assertEquals(Uri.parse("dpmer://launch"), shadowOf(app).getNextStartedActivity().getData());
    }
}
