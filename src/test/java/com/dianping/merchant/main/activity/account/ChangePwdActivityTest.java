/*
 * Runs a login whose server-side account demands a password change, then completes the change on
 * the password screen and reads the result it returns. The server record is edited before the
 * login to force the step and read afterwards to confirm the change. saved() finds the
 * confirmation alert so the test can wait for it and press its button, which is expected to finish
 * the screen. tearDown signs out and turns mock routing off, so each test starts from a clean
 * account service.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The step the server forces after a login that asks for a new password: the login screen opens
 * dpmer://changepwd with the session, and the change there reaches the merchant API stand-in and
 * hands the updated account back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        ((DPApplication) RuntimeEnvironment.getApplication()).accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /** The alert on screen that says the password was saved. */
    private static AlertDialog saved() {
        // The latest alert may be an older, dismissed one, so both isShowing and the message
        // prefix are checked. Null means not shown yet, which keeps idleUntil polling.
        // String.valueOf turns a null message into "null", so startsWith never throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && String.valueOf(shadowOf(dialog).getMessage()).startsWith("保存成功") ? dialog : null;
    }

    @Test
    public void aLoginThatAsksForANewPasswordChangesItOnTheServer() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        demo.needChangePwd = true;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.pwd)).setText("demo123");
        login.findViewById(R.id.login_btn).performClick();
        // The login runs asynchronously; waiting on peek leaves the started intent queued for the
        // get below.
        AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);

        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://changepwd"), next.getData());
        // Resolving the intent checks the manifest maps this URL to ChangePwdActivity.
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertEquals(ChangePwdActivity.class.getName(), screen.activityInfo.name);
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, next).setup().get();
        ((EditText) change.findViewById(R.id.old_pwd)).setText("demo123");
        ((EditText) change.findViewById(R.id.new_pwd)).setText("newpass1");
        ((EditText) change.findViewById(R.id.new_pwd_confirm)).setText("newpass1");
        change.findViewById(R.id.submit).performClick();
        // The request and its alert are asynchronous, so the test waits for the alert before
        // pressing its positive button.
        AppStart.idleUntil(() -> saved() != null);
        saved().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button is expected to finish the screen; isFinishing becomes true
        // once finish() is called.
        AppStart.idleUntil(change::isFinishing);

        // The password changed on the server record itself, not only on the screen.
        assertEquals("newpass1", demo.password);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The result intent carries the account as a DPObject; NeedChangePwd false shows it is the
        // updated account the server returned after the change.
        DPObject account = shadowOf(change).getResultIntent().getParcelableExtra("merchantaccount");
        assertNotNull(account);
        assertFalse(account.getBoolean("NeedChangePwd"));
    }
}
