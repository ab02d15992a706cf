package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.widget.EditText;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Renaming the signed-in account on the native screen: a valid new name reaches the server and
 * the account the app keeps; a short all-digit name is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyAccountNameTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void aNewNameReachesTheServerAndTheAccount() throws Exception {
        ModifyAccountNameActivity screen = Robolectric.buildActivity(ModifyAccountNameActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText("shopowner2026");
        screen.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("shopowner2026", merchant.demo.accountName);
        assertEquals("shopowner2026", DPApplication.instance().accountService().profile().getString("AccountName"));
    }

    @Test
    public void aShortAllDigitNameIsRefusedOnTheScreen() throws Exception {
        String before = merchant.demo.accountName;
        ModifyAccountNameActivity screen = Robolectric.buildActivity(ModifyAccountNameActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText("12345678");
        screen.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(before, merchant.demo.accountName);
    }
}
