/*
 * Runs a login that the server holds back for a phone check, against a freshly started
 * MerchantApiServer. The test flags the demo account on the server and logs in through the login
 * screen. It then follows the check activity that login starts, enters the code the server issued
 * for the account's phone, and hands the check's result back to the login screen. tearDown logs
 * out, resets the network interceptor and the NVGlobal debug flag, and stops the server, so later
 * tests start signed out.
 */
package com.dianping.merchant.t.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.account.LoginActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A login the server holds back for a check (InterceptRequirement 1): the login screen opens
 * dpmer://integrityverification with the account's phone, and only a code texted to that phone
 * lets the login finish.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrityVerificationTest {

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
    public void theLoginFinishesAfterThePhoneIsChecked() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // Setting the flag on the server's account state before logging in is what makes the
        // server hold this login for verification.
        demo.interceptRequirement = 1;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.pwd)).setText("demo123");
        login.findViewById(R.id.login_btn).performClick();
        AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);

        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://integrityverification"), next.getData());
        assertEquals(IntegrityVerificationActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        // While the check is pending, no login token may be stored; a null token and an empty one
        // both count as absent.
        assertTrue(DPApplication.instance().accountService().edper() == null
                || DPApplication.instance().accountService().edper().isEmpty());
        IntegrityVerificationActivity check = Robolectric.buildActivity(IntegrityVerificationActivity.class, new Intent(next)).setup().get();
        check.findViewById(R.id.send_code).performClick();
        // The code is read from the server's state for the account's phone, so the test never
        // needs to know its value.
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);
        ((EditText) check.findViewById(R.id.code)).setText(server.state().smsCode(demo.phoneNo));
        check.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        // Delivering RESULT_OK with no data back to the login screen completes the login, which
        // shows in the shop account id now matching the demo account.
        shadowOf(login).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(demo.shopAccountId, DPApplication.instance().accountService().shopAccountId());
    }
}
