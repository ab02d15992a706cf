/*
 * Seeds one used coupon verified by the signed-in shop, then drives TicketQueryActivity. The
 * number typed in the search field is submitted through the title bar's button, and the status
 * widget and detail rows fill from the server's answer. The refund button shown for this coupon
 * opens a confirmation dialog, makes a refund at the server and shows a success dialog; dismissing
 * that dialog hides the button. Each step is asynchronous, so the test waits on visibility and
 * dialog state.
 */
package com.dianping.tuan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.tuan.widget.TicketStatusWidget;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * dpmer://ticketquery, as the verify records open it: a coupon's status is looked up by its number,
 * and the shop that verified it refunds it.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketQueryTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void aVerifiedCouponIsLookedUpAndRefunded() throws Exception {
        ReceiptAnswers.Coupon coupon = new ReceiptAnswers.Coupon("123456789012", "QR-1", "u1", 41, "双人套餐", "99", 1);
        coupon.used = true;
        // The used shop is the one in the app's shop configuration, so the coupon counts as
        // verified by this shop.
        coupon.usedShopId = MerBaseApplication.instance().shopConfig().shopId();
        coupon.usedDate = "2026-12-01 12:00";
        merchant.server.<ReceiptAnswers.Data>answers(ReceiptAnswers.class).coupons.add(coupon);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ticketquery"));
        assertEquals(TicketQueryActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        TicketQueryActivity screen = Robolectric.buildActivity(TicketQueryActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.search_text)).setText("123456789012");
        // The search runs from the title bar's right button, found by its tag.
        screen.getTitleBar().findRightViewItemByTag("titleButton").performClick();

        View reverse = screen.findViewById(R.id.reverse_button);
        // The refund button appears only after the query has answered, so its visibility shows
        // that results are in.
        AppStart.idleUntil(() -> reverse.getVisibility() == View.VISIBLE);
        TicketStatusWidget status = (TicketStatusWidget) screen.findViewById(R.id.ticket_status_widget);
        assertEquals("已验证", ((TextView) status.getChildAt(1)).getText().toString());
        // The twelve-digit number is shown grouped as 4, 3, 3 and 2 digits.
        assertEquals("1234 567 890 12", ((TextView) status.getChildAt(2)).getText().toString());
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.ticket_status_layout);
        // The first detail row shows the used date exactly as seeded.
        assertEquals("2026-12-01 12:00", ((TextView) rows.getChildAt(0).findViewById(R.id.item_content)).getText().toString());

        reverse.performClick();
        // Confirms the first dialog, which sends the refund request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the server-side flag and a dialog with the success message, because the
        // confirmation dialog stays the latest one until a new dialog replaces it.
        AppStart.idleUntil(() -> coupon.refunded && "退款成功".contentEquals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the success dialog is dismissed, the screen hides the refund button.
        AppStart.idleUntil(() -> reverse.getVisibility() == View.GONE);
    }
}
