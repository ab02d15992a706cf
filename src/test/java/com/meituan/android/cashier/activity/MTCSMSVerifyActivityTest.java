/*
 * Opens the texted-code page as the cashier opens it, but without sending a code at once. The
 * phone shown comes from the phone extra. Three digits leave submit disabled, and four digits
 * submitted finish the page with RESULT_OK and the smsCode extra.
 */
package com.meituan.android.cashier.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cashier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cashier's texted-code check, opened as the cashier opens it (the account's phone, the code
 * not sent again at once): the code typed goes back to the cashier once it has four digits.
 */
@RunWith(RobolectricTestRunner.class)
public class MTCSMSVerifyActivityTest {

    @Before
    public void setUp() throws Exception {
        // Lets the start settle so that its tasks do not interleave with the typing.
        AppStart.settle();
    }

    @Test
    public void typedCodeGoesBackToTheCashier() {
        // sendCodeImmediately false keeps the page from asking for a code when it opens, so this
        // test sets up no pay server.
        Intent intent = new Intent(DPApplication.instance(), MTCSMSVerifyActivity.class)
                .putExtra("sendCodeImmediately", false).putExtra("phone", "138****1111");
        MTCSMSVerifyActivity page = Robolectric.buildActivity(MTCSMSVerifyActivity.class, intent).setup().get();
        assertEquals("验证码已发送至138****1111", ((TextView) page.findViewById(R.id.txt_cashier_phone_num)).getText().toString());

        TextView code = (TextView) page.findViewById(R.id.edit_cashier_verify_code);
        // setText triggers the field's text watchers as typing would, and they decide whether
        // submit is enabled.
        code.setText("123");
        assertFalse(page.findViewById(R.id.btn_cashier_submit).isEnabled());
        code.setText("1234");
        page.findViewById(R.id.btn_cashier_submit).performClick();

        ShadowActivity shadow = shadowOf(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("1234", shadow.getResultIntent().getStringExtra("smsCode"));
    }
}
