/*
 * Drives the settle-in screen under Robolectric against the merchant API server held by the
 * signed-in rule. fillForm opens the screen by its link, asks for an SMS code and types in the
 * code the server recorded, a password and the privacy tick; each test then presses submit and
 * waits. Success is judged by the server's accounts, the app's account service and the next
 * started screen's link. Refusal is judged by the latest toast and the server's hit count for the
 * settle-in path.
 */
package com.dianping.merchant.main.activity.unifysettlein;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settling in with a sign-in service account: the sign-in service texts a code to the phone and
 * signs the phone up with it and a password; the new account's token then settles the merchant in,
 * and the app, signed in to that account, goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifySettleInTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();

    @Test
    public void aPhoneSignsUpAndSettlesIn() throws Exception {
        // The same number fills the form and later looks up the account the server creates for it.
        String phone = "13933334444";
        UnifySettleInActivity settle = fillForm(phone);
        settle.findViewById(R.id.submit).performClick();
        // Waits for both the server-side account and the started screen, so neither assert below
        // reads state before its step has finished.
        AppStart.idleUntil(() -> merchant.server.state().findAccountByPhone(phone) != null
                && shadowOf(settle).peekNextStartedActivity() != null);
        // The app's shop account id must equal the new account's, showing the app is signed in to
        // the account just created.
        assertEquals(merchant.server.state().findAccountByPhone(phone).shopAccountId,
                DPApplication.instance().accountService().shopAccountId());
        // getNextStartedActivity consumes the intent that the wait above only peeked at.
        assertEquals(Uri.parse("dpmer://home"), shadowOf(settle).getNextStartedActivity().getData());
    }

    @Test
    public void aPhoneAnAccountHoldsIsRefusedAndNothingSettlesIn() throws Exception {
        // The rule's demo account already holds this phone on the server.
        UnifySettleInActivity settle = fillForm(merchant.demo.phoneNo);
        settle.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        // Zero hits shows the refusal comes before any settle-in request is sent.
        assertEquals(0, merchant.server.hits("/mapi/registerbyepassport.mp"));
        assertNull(shadowOf(settle).peekNextStartedActivity());
    }

    @Test
    public void aRefusedSettleInIsAskedOnceMoreThenTheSignInPageOpens() throws Exception {
        // Every settle-in call now fails with a server error, so a retry fails too.
        merchant.server.route("/mapi/registerbyepassport.mp", (call, state) -> {
            throw new MerchantApiServer.ApiError(500, "入驻失败", "服务繁忙");
        });
        UnifySettleInActivity settle = fillForm("13933335555");
        settle.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(() -> shadowOf(settle).peekNextStartedActivity() != null);

        // Two hits: the first call plus exactly one retry before the screen gives up.
        assertEquals(2, merchant.server.hits("/mapi/registerbyepassport.mp"));
        assertEquals(Uri.parse("dpmer://unifylogin"), shadowOf(settle).getNextStartedActivity().getData());
    }

    /** Opens the screen, has a code texted to the phone and fills in the code, a password and the privacy box. */
    private UnifySettleInActivity fillForm(String phone) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifysettlein?source=merchant"));
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled.
        UnifySettleInActivity settle = Robolectric.buildActivity(UnifySettleInActivity.class, intent).setup().get();
        ((PhoneNumberLayout) settle.findViewById(R.id.phone_number)).getEditText().setText(phone);
        settle.findViewById(R.id.send_code).performClick();
        // The code is read from the server only after it has recorded one for this phone, so the
        // form gets exactly the code sent.
        AppStart.idleUntil(() -> merchant.server.state().smsCode(phone) != null);
        ((EditText) settle.findViewById(R.id.code)).setText(merchant.server.state().smsCode(phone));
        ((EditText) settle.findViewById(R.id.password)).setText("shop2026");
        ((CheckBox) settle.findViewById(R.id.privacy_radio)).setChecked(true);
        // Submit is left unpressed so each test chooses what to set up first.
        return settle;
    }
}
