package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;

import com.dianping.merchant.t.activity.TuanMainActivity;
import com.dianping.merchant.t.activity.TuanMainTest;
import com.dianping.standin.merchantapi.ConsumeStatsAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * The sales statistics tab of the older work area: the kinds of sales the account has statistics
 * of are its title's tabs; the first (group buys) shows the account's page, and quick pay its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TuanMainTest.PlainTabHost.class, TuanMainTest.PlainTabSpec.class})
public class ZeusSaleStatTest {

    // Signs the demo merchant in for the test and supplies the edper expected in the URL.
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void eachKindOfSalesOpensItsStatistics() throws Exception {
        ConsumeStatsAnswers.Data data = merchant.server.answers(ConsumeStatsAnswers.class);
        // Adding the account to quickPay gives the title a second tab, which getChildAt(1) below
        // depends on.
        data.quickPay.add(merchant.demo.shopAccountId);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuandata"));
        ActivityController<TuanMainActivity> controller = Robolectric.buildActivity(TuanMainActivity.class, intent).setup();
        TuanMainActivity work = controller.get();
        // The fragment and its URL appear only after loading, so the test waits for both.
        AppStart.idleUntil(() -> stats(work) != null && stats(work).getUrl() != null);
        ZeusSaleStatFragment stats = stats(work);
        assertTrue(stats.getUrl(), stats.getUrl().contains("/tuangou/steward/consumelist?customerid="));
        assertTrue(stats.getUrl(), stats.getUrl().contains("&edper=" + merchant.edper));
        // Child 1 of the title's tab strip is the second kind of sales; the test expects the URL
        // to change at once, with no wait.
        stats.saleStatTitleBar.getDefaultDSCustomTitleTab().getChildAt(1).performClick();
        assertTrue(stats.getUrl(), stats.getUrl().contains("getConsumeList?bizType=10"));
        // Drives the activity through pause, stop and destroy so it ends before the next test.
        controller.pause().stop().destroy();
    }

    private static ZeusSaleStatFragment stats(TuanMainActivity work) {
        return (ZeusSaleStatFragment) work.getSupportFragmentManager().findFragmentByTag(TuanMainActivity.TAB_TJ);
    }
}
