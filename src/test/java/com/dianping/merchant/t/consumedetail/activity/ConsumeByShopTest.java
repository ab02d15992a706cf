/*
 * Walks a chain account's consumption statistics down from the deal list to one day's coupons. The
 * test seeds deal 61 with permission, a second shop 1002, and four used coupons. Two unrefunded
 * coupons fall in the own shop on different days, one refunded coupon falls on the later day, and
 * one falls in shop 1002. It switches the profile to user type 2, then taps through each list with
 * tap. Each next activity is built from the intent the previous one started, since Robolectric
 * does not launch started activities by itself. The counts asserted along the way show the
 * refunded coupon and the other shop's coupon being left out.
 */
package com.dianping.merchant.t.consumedetail.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.t.activity.TuanActivity;
import com.dianping.merchant.t.consumedetail.fragment.DealGroupListFragment;
import com.dianping.standin.merchantapi.ConsumeStatsAnswers;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consumption statistics of a chain account (user type 2), from the group-buy work area's
 * statistics tab: a deal consumed in two shops opens its shops (dpmer://consumedetailshoplist),
 * a shop its days (dpmer://consumedailylist), newest first, and a day its coupons
 * (dpmer://consumecouponverifylist); each count is the deal's coupons verified there and not refunded.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumeByShopTest {

    /**
     * Signs the demo merchant in for each test and exposes the server and demo account used to
     * seed data.
     */
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /** Taps the first row the list loads that matches, and gives it. */
    private static DPObject tap(ListView list, Predicate<DPObject> wanted) throws Exception {
        // A one-element array lets the polling lambda, which cannot assign a captured local,
        // record the position it found; -1 means no match yet.
        int[] at = {-1};
        AppStart.idleUntil(() -> {
            // The list fills asynchronously after its request returns, so its rows are populated
            // again on each poll before they are inspected.
            shadowOf(list).populateItems();
            // The loop stops at the first match. A row that is not a DPObject, such as a header,
            // or one that fails the predicate sets at[0] back to -1, so only a match ends the
            // search.
            for (int i = 0; at[0] < 0 && i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                at[0] = item instanceof DPObject && wanted.test((DPObject) item) ? i : -1;
            }
            return at[0] >= 0;
        });
        // performItemClick takes the same header-inclusive position as getItemAtPosition, so the
        // found index is used as it is.
        shadowOf(list).performItemClick(at[0]);
        // The row's object is returned so the caller can check its fields after the click.
        return (DPObject) list.getItemAtPosition(at[0]);
    }

    /**
     * Builds a coupon of deal 61 marked as used in the given shop at the given time; its QR value
     * is derived from the serial, and refunded decides whether the counts should include it.
     */
    private static ReceiptAnswers.Coupon verified(String serial, int shopId, String at, boolean refunded) {
        ReceiptAnswers.Coupon c = new ReceiptAnswers.Coupon(serial, "QR-" + serial, "u1", 61, "双人火锅套餐", "168", 1);
        c.used = true;
        c.usedShopId = shopId;
        c.usedDate = at;
        c.refunded = refunded;
        return c;
    }

    @Test
    public void aDealsConsumptionOpensByShopAndByDay() throws Exception {
        ConsumeStatsAnswers.Data stats = merchant.server.answers(ConsumeStatsAnswers.class);
        // Only accounts listed in permitted get the statistics; without this entry the tab shows
        // the permission page, as DealGroupListTest checks.
        stats.permitted.add(merchant.demo.shopAccountId);
        // Registers deal 61 under the account so that it appears in the statistics list that is
        // tapped first.
        stats.addDeal(merchant.demo.shopAccountId, new ConsumeStatsAnswers.Deal(61, "双人火锅套餐", "168", "2026-10-01", 40, 4));
        // A second shop lets coupon 9004 be counted apart from the own shop in the shop list.
        merchant.server.state().addShop(new MerchantApiState.Shop(1002, "示例餐厅", "二店"));
        ReceiptAnswers.Data receipts = merchant.server.answers(ReceiptAnswers.class);
        int own = merchant.demo.shopId;
        // Own shop: 9001 on the earlier day, and 9002 and refunded 9003 on the later day. Coupon
        // 9004 is used in shop 1002 on the later day.
        receipts.coupons.add(verified("9001", own, "2026-12-14 10:00", false));
        receipts.coupons.add(verified("9002", own, "2026-12-15 09:30", false));
        receipts.coupons.add(verified("9003", own, "2026-12-15 11:00", true));
        receipts.coupons.add(verified("9004", 1002, "2026-12-15 12:00", false));
        // The profile is switched to user type 2 before the work area is built, so the screens
        // read a chain account from the start.
        DPApplication.instance().accountService().update(DPApplication.instance().accountService().profile().edit()
                .putInt("UserType", 2).generate());

        TuanActivity tuan = Robolectric.buildActivity(TuanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuandata"))).setup().get();
        DealGroupListFragment tab = (DealGroupListFragment) tuan.getSupportFragmentManager()
                .findFragmentByTag(tuan.getFragmentTag(tuan.getCurrentIndex()));
        // The deal list lives in a child fragment that appears after loading, so the test waits
        // for both the fragment and its view.
        AppStart.idleUntil(() -> tab.couponVerifiedRecordFragment != null && tab.couponVerifiedRecordFragment.getView() != null);
        tap(((PullToRefreshListView) tab.couponVerifiedRecordFragment.getView().findViewById(R.id.list)).getRefreshableView(),
                deal -> deal.getInt("DealId") == 61);
        // The next activity may be started after the click returns, so the test waits for it with
        // peek, which does not consume it, before taking it.
        AppStart.idleUntil(() -> shadowOf(tuan).peekNextStartedActivity() != null);
        Intent shopsLink = shadowOf(tuan).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://consumedetailshoplist"), shopsLink.getData());

        ConsumeDetailShopListActivity shops = Robolectric.buildActivity(ConsumeDetailShopListActivity.class, shopsLink).setup().get();
        DPObject shop = tap(((PullToRefreshListView) shops.findViewById(R.id.list)).getRefreshableView(),
                s -> s.getInt("ShopId") == own);
        // 2 counts coupons 9001 and 9002; 9003 is refunded and 9004 was used in shop 1002.
        assertEquals(2, shop.getInt("ConsumedNum"));
        Intent daysLink = shadowOf(shops).getNextStartedActivity();
        // Resolving the days link checks that it is registered to DailyConsumeList before that
        // activity is built from it.
        assertEquals(DailyConsumeList.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(daysLink, 0).activityInfo.name);

        DailyConsumeList days = Robolectric.buildActivity(DailyConsumeList.class, daysLink).setup().get();
        ListView dayList = ((PullToRefreshListView) days.findViewById(R.id.list)).getRefreshableView();
        // A predicate matching every row taps the first one, which is the newest day because days
        // are listed newest first.
        DPObject newest = tap(dayList, d -> true);
        assertEquals("2026-12-15", newest.getString("Date"));
        // On the later day the own shop has 9002 and refunded 9003, so only 1 is counted.
        assertEquals(1, newest.getInt("ConsumedNum"));
        Intent couponsLink = shadowOf(days).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://consumecouponverifylist"), couponsLink.getData());
        // The coupon link passes the shop and the deal as string extras, so they are compared as
        // strings.
        assertEquals(String.valueOf(own), couponsLink.getStringExtra("ShopID"));
        assertEquals("61", couponsLink.getStringExtra("DealID"));
    }
}
