/*
 * Opens the voucher creation screen by its link, after checking that the package manager resolves
 * it. It waits until the threshold title has text, which shows the screen's choices have loaded.
 * Two tests walk a pick page (use limit or validity) by hand: they take the request the screen
 * started for a result, build the page from a copy, pick a row, confirm and return the page's
 * result with receiveResult. After submit, the voucher stored in data.gifts shows its amount,
 * threshold, days and owner. The other two tests show refusals, an empty validity list and a typed
 * amount of 2, each ending in a toast with no voucher stored.
 */
package com.dianping.merchant.marketing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MarketingAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new voucher (dpmer://pmcreatepreferential, from the voucher list's title button): its amount, its
 * validity, picked on dpmer://pmreceipteffectivetime, and its use threshold, picked on
 * dpmer://pmuselimit; an amount typed outside 3 to 999 is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatePreferentialTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private MarketingAnswers.Data data;

    @Before
    public void setUp() throws Exception {
        // No answers are seeded; the tests rely on what the server offers unless one clears it.
        data = merchant.server.answers(MarketingAnswers.class);
    }

    private CreatePreferentialActivity open() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://pmcreatepreferential"));
        assertEquals(CreatePreferentialActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        CreatePreferentialActivity create = Robolectric.buildActivity(CreatePreferentialActivity.class, intent).setup().get();
        TextView limit = (TextView) create.findViewById(R.id.tvUseLimitTitle);
        // Text in the threshold title marks that the screen's first load has finished.
        AppStart.idleUntil(() -> limit.getText().length() > 0);
        return create;
    }

    @Test
    public void aVoucherIsCreatedWithTheThresholdPickedOnItsPage() throws Exception {
        CreatePreferentialActivity create = open();
        create.findViewById(R.id.tv2).performClick();
        create.findViewById(R.id.llCondition).performClick();
        // The request is consumed here and later passed back whole to receiveResult so the result
        // matches it.
        Intent request = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://pmuselimit"), request.getData());
        assertEquals(ConditionLimitedActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(request, 0).activityInfo.name);
        ConditionLimitedActivity limits = Robolectric.buildActivity(ConditionLimitedActivity.class, new Intent(request)).setup().get();
        ((ViewGroup) limits.findViewById(R.id.table_view)).getChildAt(1).performClick();
        limits.findViewById(R.id.btn_confirm).performClick();
        assertTrue(limits.isFinishing());
        shadowOf(create).receiveResult(request, shadowOf(limits).getResultCode(), shadowOf(limits).getResultIntent());
        assertEquals("团购支付满50元可用", ((TextView) create.findViewById(R.id.tvUseLimitTitle)).getText().toString());

        create.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(create::isFinishing);
        MarketingAnswers.Gift voucher = data.gifts.get(0);
        // Only the threshold was picked, so amount 10 and 30 days are the values the screen
        // started with.
        assertEquals(10, voucher.amount);
        assertEquals(50, voucher.threshold);
        assertEquals(30, voucher.days);
        assertEquals(merchant.demo.shopAccountId, voucher.shopAccountId);
    }

    @Test
    public void theValidityPickedOnItsPageIsTheVouchers() throws Exception {
        CreatePreferentialActivity create = open();
        create.findViewById(R.id.tv2).performClick();
        create.findViewById(R.id.llDate).performClick();
        Intent request = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(QuanDateTimeActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(request, 0).activityInfo.name);
        QuanDateTimeActivity dates = Robolectric.buildActivity(QuanDateTimeActivity.class, new Intent(request)).setup().get();
        ListView list = ((PullToRefreshListView) dates.findViewById(R.id.list)).getRefreshableView();
        shadowOf(list).populateItems();
        // Skipping the header views, row 1 is the 60-day choice the asserted text confirms.
        int sixty = list.getHeaderViewsCount() + 1;
        shadowOf(list).performItemClick(sixty);
        dates.findViewById(R.id.tvCommit).performClick();
        assertTrue(dates.isFinishing());
        shadowOf(create).receiveResult(request, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        assertEquals("领取后60天有效", ((TextView) create.findViewById(R.id.tvQuanDateTime)).getText().toString());

        create.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(create::isFinishing);
        assertEquals(60, data.gifts.get(0).days);
    }

    @Test
    public void withoutValidityChoicesSubmitAsksForAReload() throws Exception {
        // With no validity choices, the screen has nothing to submit with.
        data.voucherDays.clear();
        CreatePreferentialActivity create = open();
        create.findViewById(R.id.tv2).performClick();
        create.findViewById(R.id.submit).performClick();
        // Checked right after the click without idling, so the refusal happens at once on the main
        // thread.
        assertEquals("数据获取失败，请刷新重新请求", ShadowToast.getTextOfLatestToast());
        assertTrue(data.gifts.isEmpty());
    }

    @Test
    public void aTypedAmountOutsideThreeTo999IsRefused() throws Exception {
        CreatePreferentialActivity create = open();
        create.findViewById(R.id.tv4).performClick();
        ((EditText) create.findViewById(R.id.editMoney)).setText("2");
        create.findViewById(R.id.submit).performClick();
        assertEquals("输入的金额不正确", ShadowToast.getTextOfLatestToast());
        // Queued main-thread work runs first, so the checks below see the screen still open and
        // nothing stored after it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(create.isFinishing());
        assertTrue(data.gifts.isEmpty());
    }
}
