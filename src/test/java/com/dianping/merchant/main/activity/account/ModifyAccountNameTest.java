/*
 * Each test runs against a signed-in demo account supplied by the SignedInMerchant rule, and
 * builds an account-edit screen with no intent. Results are checked on both sides: the rule's
 * server record (merchant.demo) and the profile kept by the app's account service. The password
 * test reuses one screen for a refused and then an accepted attempt. The phone test chains two
 * screens, passing the intent the first one starts to the second.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.widget.EditText;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Renaming the signed-in account on the native screen: a valid new name reaches the server and
 * the account the app keeps; a short all-digit name is refused on the screen. A new password is
 * taken only with the current one; a new phone (dpmer://modifyaccountphone) once the current one and
 * then the new one are checked by code.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyAccountNameTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void aNewNameReachesTheServerAndTheAccount() throws Exception {
        // No intent is passed; the screen works from the account the rule signed in.
        ModifyAccountNameActivity screen = Robolectric.buildActivity(ModifyAccountNameActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText("shopowner2026");
        screen.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new name is checked on the server record and in the profile the app keeps, so both
        // the request and the local update are covered.
        assertEquals("shopowner2026", merchant.demo.accountName);
        assertEquals("shopowner2026", DPApplication.instance().accountService().profile().getString("AccountName"));
    }

    @Test
    public void aNewPasswordTakesTheCurrentOne() throws Exception {
        // The first attempt gives a wrong current password with a matching new pair.
        ModifyAccountPwdActivity screen = Robolectric.buildActivity(ModifyAccountPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.old_pwd)).setText("wrong123");
        ((EditText) screen.findViewById(R.id.new_pwd)).setText("newpass88");
        ((EditText) screen.findViewById(R.id.new_pwd_confirm)).setText("newpass88");
        screen.findViewById(R.id.submit).performClick();
        // The wait ends only on a toast with exactly this text, so a different failure keeps
        // polling until idleUntil gives up.
        AppStart.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the server record still has the original password.
        assertEquals("demo123", merchant.demo.password);

        ((EditText) screen.findViewById(R.id.old_pwd)).setText("demo123");
        screen.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The second submit reached the server, which now holds the new password.
        assertEquals("newpass88", merchant.demo.password);
    }

    @Test
    public void aNewPhoneIsTheAccountsOnceBothPhonesAreChecked() throws Exception {
        // Copies the server record's phone into the kept profile before the first screen is built,
        // so both sides name the same current phone.
        DPApplication.instance().accountService().update(DPApplication.instance().accountService().profile().edit()
                .putString("PhoneNo", merchant.demo.phoneNo).generate());
        ModifyAccountSendcodeActivity old = Robolectric.buildActivity(ModifyAccountSendcodeActivity.class).setup().get();
        old.findViewById(R.id.send_code).performClick();
        // The code is read from the server's state for the current phone, which is only present
        // once the send request has been handled.
        AppStart.idleUntil(() -> merchant.server.state().smsCode(merchant.demo.phoneNo) != null);
        ((EditText) old.findViewById(R.id.code)).setText(merchant.server.state().smsCode(merchant.demo.phoneNo));
        old.findViewById(R.id.submit).performClick();
        // Checking the current phone's code starts the next screen for a result; peek leaves it
        // queued for the get below.
        AppStart.idleUntil(() -> shadowOf(old).peekNextStartedActivityForResult() != null);
        android.content.Intent next = shadowOf(old).getNextStartedActivityForResult().intent;
        assertEquals(ModifyAccountPhoneActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);

        ModifyAccountPhoneActivity phone = Robolectric.buildActivity(ModifyAccountPhoneActivity.class, next).setup().get();
        ((PhoneNumberLayout) phone.findViewById(R.id.phone_number)).setPhoneNumber("13900000009");
        phone.findViewById(R.id.send_code).performClick();
        // A code keyed by the new number shows the screen texted the new phone, not the old one.
        AppStart.idleUntil(() -> merchant.server.state().smsCode("13900000009") != null);
        ((EditText) phone.findViewById(R.id.code)).setText(merchant.server.state().smsCode("13900000009"));
        phone.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        // The new phone is checked on the server record and in the profile the app keeps.
        assertEquals("13900000009", merchant.demo.phoneNo);
        assertEquals("13900000009", DPApplication.instance().accountService().profile().getString("PhoneNo"));
    }

    @Test
    public void aShortAllDigitNameIsRefusedOnTheScreen() throws Exception {
        // The name is captured first so the end check can show that no change reached the server.
        String before = merchant.demo.accountName;
        ModifyAccountNameActivity screen = Robolectric.buildActivity(ModifyAccountNameActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText("12345678");
        screen.findViewById(R.id.submit).performClick();
        // Any showing dialog ends the wait. The screen still being open and the server name being
        // unchanged then show the refusal happened on the screen.
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(before, merchant.demo.accountName);
    }
}
