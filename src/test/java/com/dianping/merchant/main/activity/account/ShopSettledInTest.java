package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settling in a merchant by phone: a code is texted to the phone, and the phone, the code and a
 * password register a new account, which the app signs in to before it goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopSettledInTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void aNewPhoneSettlesInAndIsSignedIn() throws Exception {
        String phone = "13911112222";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shopsettledin?source=merchant"));
        ShopSettledInActivity settle = Robolectric.buildActivity(ShopSettledInActivity.class, intent).setup().get();
        ((PhoneNumberLayout) settle.findViewById(R.id.phone_number)).getEditText().setText(phone);
        settle.findViewById(R.id.send_code).performClick();
        // The code can only be read back once the send request has reached the server.
        AppStart.idleUntil(() -> merchant.server.state().smsCode(phone) != null);

        ((EditText) settle.findViewById(R.id.code)).setText(merchant.server.state().smsCode(phone));
        ((EditText) settle.findViewById(R.id.password)).setText("shop2026");
        settle.findViewById(R.id.submit).performClick();
        // Registration and the sign-in that follows are separate steps, so the test waits for both
        // the new account and the next activity start.
        AppStart.idleUntil(() -> !merchant.server.state().accountsByPhone(phone).isEmpty()
                && shadowOf(settle).peekNextStartedActivity() != null);
        List<MerchantApiState.Account> created = merchant.server.state().accountsByPhone(phone);
        // The first account created for the phone is the one the app must be signed in to.
        assertEquals(created.get(0).shopAccountId, DPApplication.instance().accountService().shopAccountId());
        assertEquals(Uri.parse("dpmer://home"), shadowOf(settle).getNextStartedActivity().getData());
    }
}
