/*
 * Runs the modify-password flow against a PayServer whose demo account starts with the pay
 * password 135790. The happy path opens ModifyPasswordActivity from the index screen and submits
 * the current password. It waits for the new-password field after one verifypayhash call, then
 * submits a matching new pair and reads the stored value back. The failure path submits a wrong
 * current password and expects an error alert, a hidden second step and an unchanged password.
 */
package com.meituan.android.paycommon.lib.paypassword;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.pay.PayServer;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.PayAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.paypassword.modifypassword.ModifyPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay password screens (manage, then modify): the current password is checked by the pay
 * server for the signed-in account (by the pay SDK's user token), then the new one is set.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordIndexActivityTest {

    /**
     * Each test creates its own PayServer; the fields below are shortcuts into it.
     */
    private PayServer stage;
    private MerchantApiServer server;
    private PayAnswers.Pay pay;
    private MerchantApiState.Account demo;

    @Before
    public void setUp() throws Exception {
        stage = new PayServer();
        server = stage.server;
        pay = stage.pay;
        demo = stage.demo;
        // Seeds the current password that both tests submit or compare against.
        pay.setPayPassword(demo.shopAccountId, "135790");
    }

    @After
    public void tearDown() throws Exception {
        // Closing the server built in setUp keeps it from outliving the test.
        stage.close();
    }

    @Test
    public void modifyPasswordChecksTheCurrentOneThenSetsTheNewOne() throws Exception {
        PayPasswordIndexActivity index = Robolectric.buildActivity(PayPasswordIndexActivity.class).setup().get();
        index.findViewById(R.id.modify_password).performClick();
        // The click only records a start intent. It is checked by class name and then replayed to
        // build the real screen.
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), started.getComponent().getClassName());

        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, started).setup().get();
        ((EditText) modify.findViewById(R.id.password_first)).setText("135790");
        modify.findViewById(R.id.password_submit).performClick();
        // The answer to the check arrives asynchronously, so the test pumps until the second
        // step's field shows. It then requires exactly one verify call on the server.
        AppStart.idleUntil(() -> modify.findViewById(R.id.password_new).getVisibility() == View.VISIBLE);
        assertEquals(1, server.hits("/api/mpm/verifypayhash"));

        ((EditText) modify.findViewById(R.id.password_new)).setText("246801");
        ((EditText) modify.findViewById(R.id.password_new_again)).setText("246801");
        modify.findViewById(R.id.password_submit).performClick();
        // The screen finishing is the sign that the new password was set; only then is the stored
        // value read.
        AppStart.idleUntil(modify::isFinishing);
        assertEquals("246801", pay.payPassword(demo.shopAccountId));
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndKept() throws Exception {
        // Built without the index screen's intent, so this also shows that the screen can be
        // started directly.
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.password_first)).setText("111111");
        modify.findViewById(R.id.password_submit).performClick();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to wait past the loading
        // spinner for the real error alert.
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付密码错误，请重试", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The wrong password must neither open the second step nor change the stored 135790.
        assertEquals(View.GONE, modify.findViewById(R.id.password_new).getVisibility());
        assertEquals("135790", pay.payPassword(demo.shopAccountId));
    }
}
