package com.meituan.android.paycommon.lib.paypassword;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
 * The pay password screens (manage, then modify): the current password goes to the pay server,
 * which knows the account only by the pay SDK's user token. The app's set-up gives the SDK no
 * token (the account service's newToken() is null), so the server refuses, and the screen shows
 * its refusal in a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordIndexActivityTest {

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
        pay.setPayPassword(demo.shopAccountId, "135790");
    }

    @After
    public void tearDown() {
        stage.close();
    }

    @Test
    public void modifyPasswordIsRefusedWithoutThePaySdkToken() throws Exception {
        PayPasswordIndexActivity index = Robolectric.buildActivity(PayPasswordIndexActivity.class).setup().get();
        index.findViewById(R.id.modify_password).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), started.getComponent().getClassName());

        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, started).setup().get();
        ((EditText) modify.findViewById(R.id.password_first)).setText("135790");
        modify.findViewById(R.id.password_submit).performClick();
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, server.hits("/api/mpm/verifypayhash"));
        assertEquals("135790", pay.payPassword(demo.shopAccountId));
    }
}
