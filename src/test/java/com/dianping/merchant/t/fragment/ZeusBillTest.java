package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;

import com.dianping.merchant.t.activity.TuanMainActivity;
import com.dianping.merchant.t.activity.TuanMainTest;
import com.dianping.standin.merchantapi.BillAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/**
 * The bill tab of the older work area: the account's first settlement account's bill page opens,
 * for the account signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TuanMainTest.PlainTabHost.class, TuanMainTest.PlainTabSpec.class})
public class ZeusBillTest {

    // Signs the demo merchant in for the test and supplies the session edper expected in the URL.
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void theFirstSettlementAccountsBillOpens() throws Exception {
        BillAnswers.Data data = merchant.server.answers(BillAnswers.class);
        // List order matters: the first entry, 2, is the one the URL is expected to carry as
        // accounttype.
        data.settleAccounts.put(merchant.demo.shopAccountId, Arrays.asList(2, 0));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanbill"));
        ActivityController<TuanMainActivity> controller = Robolectric.buildActivity(TuanMainActivity.class, intent).setup();
        TuanMainActivity work = controller.get();
        // The URL is set only after the settlement reply arrives, so the test waits until the
        // fragment exists and has one.
        AppStart.idleUntil(() -> bill(work) != null && bill(work).getUrl() != null);
        String url = bill(work).getUrl();
        assertTrue(url, url.startsWith("https://") && url.contains("/merchant-shopbill/bill-guarantee.html?"));
        // edper ties the page to the session the rule opened; passing the URL as the message shows
        // it when the check fails.
        assertTrue(url, url.contains("&edper=" + merchant.edper) && url.endsWith("&accounttype=2"));
        controller.pause().stop().destroy();
    }

    // The bill fragment is registered under the TAB_ZD tag.
    private static ZeusBillFragment bill(TuanMainActivity work) {
        return (ZeusBillFragment) work.getSupportFragmentManager().findFragmentByTag(TuanMainActivity.TAB_ZD);
    }
}
