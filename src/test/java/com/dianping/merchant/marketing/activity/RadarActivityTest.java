/*
 * Follows the radar into the marketing plan with data seeded in setUp: groups 1 and 2 with 800 and
 * 300 customers, and one voucher for the demo account. The first test builds each next activity
 * from the intent the previous one started. It checks that the voucher picked on the gift list
 * shows on the plan screen and that submitting records the campaign at the server. The second test
 * stops the radar while its groups show and checks that the plan still opens on return. The third
 * seeds deals directly and checks which of them the deal groups list shows.
 */
package com.dianping.merchant.marketing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.widget.MeasuredListView;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.DealDelayAnswers;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer radar: it finds the customer groups and, after showing them, opens the plan
 * (dpmer://creatmarketingsolution), where a group, a voucher picked on dpmer://giftlist and a push
 * day make a campaign, then dpmer://creatmarketingsuccess. The deal groups a plan may promote are the
 * account's deals on sale.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private MarketingAnswers.Data data;

    @Before
    public void setUp() throws Exception {
        data = merchant.server.answers(MarketingAnswers.class);
        // The counts matter: picking the second group (position 1) must yield a campaign whose
        // pushed count is 300.
        data.userGroups.add(new MarketingAnswers.UserGroup(1, "附近的新顾客", 800));
        data.userGroups.add(new MarketingAnswers.UserGroup(2, "老顾客", 300));
        // Gift id 5 is the value the created campaign must carry as giftId.
        MarketingAnswers.Gift voucher = new MarketingAnswers.Gift(5, 1, merchant.demo.shopAccountId, "10元抵用券");
        voucher.amount = 10;
        data.gifts.add(voucher);
    }

    @Test
    public void theRadarsGroupsMakeAPlanWithAPickedVoucher() throws Exception {
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        // The radar starts the plan without any click, so the test only idles until a started
        // intent appears.
        AppStart.idleUntil(() -> shadowOf(radar).peekNextStartedActivity() != null);
        Intent plan = shadowOf(radar).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://creatmarketingsolution"), plan.getData());
        assertEquals(CreateMarketingSolution.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(plan, 0).activityInfo.name);

        // new Intent(plan) copies the started intent, so the plan screen gets an intent of its
        // own.
        CreateMarketingSolution solution = Robolectric.buildActivity(CreateMarketingSolution.class, new Intent(plan)).setup().get();
        // Waits for default_coupon_layout to show before touching the groups list or the coupon.
        AppStart.idleUntil(() -> solution.findViewById(R.id.default_coupon_layout).getVisibility() == android.view.View.VISIBLE);
        MeasuredListView groups = (MeasuredListView) solution.findViewById(R.id.customer_list);
        shadowOf(groups).populateItems();
        // Position 1 is the second group (老顾客, 300 customers), which the campaign assertions below
        // depend on.
        shadowOf(groups).performItemClick(1);

        // Tapping the default coupon opens the gift list; it does not pick the coupon.
        solution.findViewById(R.id.default_coupon_layout).performClick();
        Intent pick = shadowOf(solution).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://giftlist"), pick.getData());
        assertEquals(ChooseCouponList.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(pick, 0).activityInfo.name);
        ChooseCouponList coupons = Robolectric.buildActivity(ChooseCouponList.class, new Intent(pick)).setup().get();
        ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.list)).getRefreshableView();
        // Clicks the first DPObject row once the gifts have loaded. After the click, the plan
        // screen must show coupon_layout.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof DPObject) {
                    shadowOf(list).performItemClick(i);
                    return true;
                }
            }
            return false;
        });
        assertEquals(android.view.View.VISIBLE, solution.findViewById(R.id.coupon_layout).getVisibility());

        // push_time opens a picker dialog, and its confirm accepts the preset value, so the test
        // never chooses a day itself.
        solution.findViewById(R.id.push_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.confirm).performClick();
        solution.findViewById(R.id.submit).performClick();
        // Submitting adds a campaign at the server. Index 0 of data.campaigns is that campaign,
        // since setUp adds none.
        AppStart.idleUntil(() -> shadowOf(solution).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("dpmer://creatmarketingsuccess"), shadowOf(solution).getNextStartedActivity().getData());
        MarketingAnswers.Campaign campaign = data.campaigns.get(0);
        // sceneName is the chosen group's name, giftId is the voucher's id, and pushed is the
        // group's 300 customers.
        assertEquals("老顾客", campaign.sceneName);
        assertEquals(5, campaign.giftId);
        assertEquals(300, campaign.pushed);
    }

    @Test
    public void leavingWhileTheGroupsShowStillOpensThePlanOnReturn() throws Exception {
        ActivityController<RadarActivity> controller = Robolectric.buildActivity(RadarActivity.class).setup();
        RadarActivity radar = controller.get();
        // Waits until the oldcustomer view shows, meaning the groups are on screen, before
        // leaving.
        AppStart.idleUntil(() -> radar.findViewById(R.id.oldcustomer).getVisibility() == android.view.View.VISIBLE);
        controller.pause().stop();
        // Advances the main looper's clock by six seconds while the radar is stopped, so any
        // delayed step comes due in the background.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // After restart and resume, the plan must still be started even though the wait ran out
        // while the radar was stopped.
        controller.restart().resume();
        AppStart.idleUntil(() -> shadowOf(radar).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("dpmer://creatmarketingsolution"), shadowOf(radar).getNextStartedActivity().getData());
    }

    @Test
    public void theDealGroupsAreTheAccountsDealsOnSale() throws Exception {
        Map<Integer, DealDelayAnswers.Deal> deals = merchant.server.answers(DealDelayAnswers.class);
        // One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, computed as a long because the
        // first factor is long.
        long day = 24L * 3600 * 1000;
        // Deal 71 has times 10 and 40 days ahead and the default publishStatus. Deal 72 starts a
        // day back and has publishStatus 3. Only 71 may be listed.
        DealDelayAnswers.Deal onSale = new DealDelayAnswers.Deal(71, merchant.demo.shopAccountId,
                System.currentTimeMillis() + 10 * day, System.currentTimeMillis() + 40 * day);
        onSale.name = "双人火锅套餐";
        onSale.price = "168";
        deals.put(71, onSale);
        DealDelayAnswers.Deal offSale = new DealDelayAnswers.Deal(72, merchant.demo.shopAccountId,
                System.currentTimeMillis() - day, System.currentTimeMillis() + 40 * day);
        offSale.publishStatus = 3;
        deals.put(72, offSale);

        DealGroupsActivity groups = Robolectric.buildActivity(DealGroupsActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.list)).getRefreshableView();
        // Waits until the first position after the headers holds a DPObject, meaning the deals
        // have arrived.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getCount() > list.getHeaderViewsCount() && list.getItemAtPosition(list.getHeaderViewsCount()) instanceof DPObject;
        });
        // Counts the DPObject positions across the whole list, so header rows are not counted.
        // Exactly one deal must be shown.
        int shown = 0;
        for (int i = 0; i < list.getCount(); i++) {
            shown += list.getItemAtPosition(i) instanceof DPObject ? 1 : 0;
        }
        assertEquals(1, shown);
        assertEquals("双人火锅套餐", ((DPObject) list.getItemAtPosition(list.getHeaderViewsCount())).getString("DisplayDealGroupName"));
    }
}
