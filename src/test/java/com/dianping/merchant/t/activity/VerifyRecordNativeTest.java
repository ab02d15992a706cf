package com.dianping.merchant.t.activity;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.t.fragment.CouponVerifiedRecordFragment;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.standin.merchantapi.VerifyRecordAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import static org.junit.Assert.assertTrue;

/**
 * The native verification records with the VIP coupon records beside them (opened by class): the
 * coupon list shows first, and where the server has the shop's VIP records open, the title's second
 * tab turns to the web page of them.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyRecordNativeTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @After
    public void tearDown() {
        CouponVerifiedRecordFragment.shop_id = null;
        CouponVerifiedRecordFragment.shop_name = null;
    }

    @Test
    public void theVipRecordsOpenFromTheTitle() throws Exception {
        Set<Integer> open = merchant.server.answers(VerifyRecordAnswers.class);
        open.add(MerBaseApplication.instance().shopConfig().shopId());

        ActivityController<VerifyRecordNativeActivity> controller = Robolectric.buildActivity(VerifyRecordNativeActivity.class).setup();
        VerifyRecordNativeActivity records = controller.get();
        assertTrue(records.couponVerifiedRecordFragment.isVisible());
        AppStart.idleUntil(() -> records.customTitleTab != null);

        records.customTitleTab.findViewById(R.id.segment_right).performClick();
        assertTrue(records.web_fragment_url, records.web_fragment_url.contains("/tuangou/steward/vipconsumerecord?shopid="));
        assertTrue(records.novaTitansFragment.isAdded());
        assertTrue(!records.couponVerifiedRecordFragment.isVisible());
        controller.pause().stop().destroy();
    }
}
