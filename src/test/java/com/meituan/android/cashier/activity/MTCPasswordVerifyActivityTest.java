/*
 * Opens the password pad with a title extra after the app start has settled, then taps its
 * on-screen keys, found by their labels. The sixth digit alone finishes the page with RESULT_OK
 * and the password extra. The erase key removes the 9, so 2, 4, 6, 9, erase, 8, 1, 3 leaves
 * 246813.
 */
package com.meituan.android.cashier.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.widgets.SafeKeyBoardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cashier's pay password pad, opened as the cashier opens it (with the title of its last pay
 * result): six digits typed on the pad go back to the cashier; erase takes the last one away.
 */
@RunWith(RobolectricTestRunner.class)
public class MTCPasswordVerifyActivityTest {

    @Before
    public void setUp() throws Exception {
        // Settling first keeps start-up tasks from running in the middle of the typing.
        AppStart.settle();
    }

    @Test
    public void sixDigitsOnThePadGoBackToTheCashier() {
        Intent intent = new Intent(DPApplication.instance(), MTCPasswordVerifyActivity.class).putExtra("title", "请输入美团支付密码");
        MTCPasswordVerifyActivity page = Robolectric.buildActivity(MTCPasswordVerifyActivity.class, intent).setup().get();
        // Runs posted main-thread work so that the title and the pad are in place before they are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入美团支付密码", ((TextView) page.findViewById(R.id.title)).getText().toString());

        SafeKeyBoardView pad = (SafeKeyBoardView) page.findViewById(R.id.safe_keyboard);
        for (String digit : new String[]{"2", "4", "6", "9"}) {
            key(pad, digit).performClick();
        }
        key(pad, "⌫").performClick();
        for (String digit : new String[]{"8", "1", "3"}) {
            key(pad, digit).performClick();
        }

        ShadowActivity shadow = shadowOf(page);
        // No submit key is tapped; reaching six digits is what ends the page.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("246813", shadow.getResultIntent().getStringExtra("password"));
    }

    /**
     * Searches each row of the pad, in order, for the first key whose label equals text, and fails
     * the test if no key matches. The casts expect every child of the pad to be a row and every
     * key in a row to be a TextView.
     */
    private static android.view.View key(ViewGroup pad, String text) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) pad.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (text.equals(((TextView) row.getChildAt(j)).getText().toString())) {
                    return row.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no key " + text);
    }
}
