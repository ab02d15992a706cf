/*
 * Robolectric checks that the web verification records screen points its web fragment at the
 * signed-in session and that its title switch swaps between the plain and the VIP record pages.
 * The JUnit rule supplies the server and the session token before each test. setUp adds the
 * current shop to the server's set of shops with VIP records open. Only then does the test build
 * the screen and press each segment in turn.
 */
package com.dianping.merchant.t.activity;


import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.standin.merchantapi.VerifyRecordAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web verification records (opened by class; dpmer://verifyrecord is the native records
 * screen's): the web list of the account's verified coupons; where the server has the shop's VIP coupon records open, a
 * title switch loads those instead.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyRecordTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private MerchantApiServer server;
    private String edper;

    @Before
    public void setUp() throws Exception {
        server = merchant.server;
        // The screen offers the VIP switch only for a shop in this set, so the configured shop id
        // goes in before the activity is built.
        Set<Integer> open = server.answers(VerifyRecordAnswers.class);
        open.add(MerBaseApplication.instance().shopConfig().shopId());
        MerchantApiState.Account demo = merchant.demo;
        edper = merchant.edper;
    }

    @Test
    public void theVipRecordsOpenFromTheTitle() throws Exception {
        VerifyRecordActivity records = Robolectric.buildActivity(VerifyRecordActivity.class).setup().get();
        // The first page carries the session token as its edper query, so a URL without it would
        // mean the screen ignored the signed-in account.
        assertTrue(records.mZeusWebFragment.getUrl().startsWith(records.BASE_URL + "?edper=" + edper));
        // The title tab is set up later than the fragment's first load, so the test waits for it
        // before clicking.
        AppStart.idleUntil(() -> records.customTitleTab != null);

        records.customTitleTab.findViewById(R.id.segment_right).performClick();
        assertTrue(records.mZeusWebFragment.getUrl().contains("/tuangou/steward/vipconsumerecord?shopid="));
        // The left segment must bring back the base page, not just leave the VIP page in place.
        records.customTitleTab.findViewById(R.id.segment_left).performClick();
        assertTrue(records.mZeusWebFragment.getUrl().startsWith(records.BASE_URL));
    }
}
