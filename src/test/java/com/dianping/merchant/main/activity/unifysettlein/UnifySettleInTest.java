package com.dianping.merchant.main.activity.unifysettlein;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
        String phone = "13933334444";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifysettlein?source=merchant"));
        UnifySettleInActivity settle = Robolectric.buildActivity(UnifySettleInActivity.class, intent).setup().get();
        ((PhoneNumberLayout) settle.findViewById(R.id.phone_number)).getEditText().setText(phone);
        settle.findViewById(R.id.send_code).performClick();
        AppStart.idleUntil(() -> merchant.server.state().smsCode(phone) != null);

        ((EditText) settle.findViewById(R.id.code)).setText(merchant.server.state().smsCode(phone));
        ((EditText) settle.findViewById(R.id.password)).setText("shop2026");
        ((CheckBox) settle.findViewById(R.id.privacy_radio)).setChecked(true);
        settle.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(() -> merchant.server.state().findAccountByPhone(phone) != null
                && shadowOf(settle).peekNextStartedActivity() != null);
        assertEquals(merchant.server.state().findAccountByPhone(phone).shopAccountId,
                DPApplication.instance().accountService().shopAccountId());
        assertEquals(Uri.parse("dpmer://home"), shadowOf(settle).getNextStartedActivity().getData());
    }
}
