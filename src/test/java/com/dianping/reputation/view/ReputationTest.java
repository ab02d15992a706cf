/*
 * Drives the reputation home through its activities and fragments against the server of the
 * SignedInMerchant rule. Each test fills that server's answer data before the screen opens. Tabs,
 * lists and URLs load asynchronously, so each step polls with AppStart.idleUntil until the wanted
 * fragment, row or URL appears, and captures it in a one-element array. The deal test follows one
 * deal from the list into its reviews and checks that the reply reaches the server's review
 * record. The shop tests check which review web URL the shop tab picks when the business-tab check
 * succeeds or fails. The last test checks the tabs set at the server.
 */
package com.dianping.reputation.view;

import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dppos.R;
import com.dianping.merchant.reputation.CommentsDetailActivity;
import com.dianping.reputation.fragment.DealCommentListFragment;
import com.dianping.reputation.fragment.ShopReputationFragment;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.ReputationAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reputation home (dpmer://newreputation, from the home's 口碑管理 entrance): its deal-review
 * tab lists the account's deals with their Dianping review count and average score, and a deal
 * with reviews opens its reviews (dpmer://commentsdetail), where the merchant replies to one; the
 * shop-review tab of a shop also on Meituan switches between its Dianping and Meituan reviews. The
 * tabs set for the account at the server replace the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class ReputationTest {

    /**
     * Supplies the signed-in demo account and its server; the account's ids are what tie the test
     * data to that account.
     */
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void theDealTabListsEachDealsReviews() throws Exception {
        // Changes made here before the screen opens shape what it loads. The server also writes
        // replies back into these objects, which the end of the test reads.
        ReputationAnswers.Data data = merchant.server.answers(ReputationAnswers.class);
        ReputationAnswers.DealGroup deal = new ReputationAnswers.DealGroup(51, merchant.demo.shopAccountId, "双人套餐", "99", "2026-01-01");
        deal.reviews.add(new ReputationAnswers.Review(701, 1, "小王", 5, "很好吃", "2026-02-01"));
        deal.reviews.add(new ReputationAnswers.Review(702, 1, "小李", 4, "不错", "2026-02-02"));
        // Reviews 701 and 702 have type 1 and 703 has type 2. The expected figures count only the
        // two type-1 reviews, scored 5 and 4: ReviewAmount 2 and AvgScore (5+4)/2 = 4.5. Counting
        // 703 too would give 3 reviews and an average of about 3.33.
        deal.reviews.add(new ReputationAnswers.Review(703, 2, "小张", 1, "一般", "2026-02-03"));
        data.dealGroups.add(deal);
        // Deal 52 is under a different account id. The row search takes the last DPObject row, so
        // if deal 52 leaked into the list the id check would fail.
        data.dealGroups.add(new ReputationAnswers.DealGroup(52, merchant.demo.shopAccountId + 1, "别家套餐", "10", "2026-01-01"));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://newreputation?tab=1&index=0"));
        assertEquals(NewReputationMainActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        NewReputationMainActivity home = Robolectric.buildActivity(NewReputationMainActivity.class, intent).setup().get();
        Fragment[] deals = new Fragment[1];
        // Waits for a DealCommentListFragment whose view exists; the fragment is kept only once
        // getView is non-null, so findViewById below is reached only after that.
        AppStart.idleUntil(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof DealCommentListFragment && f.getView() != null) {
                    deals[0] = f;
                }
            }
            return deals[0] != null;
        });
        ListView list = ((PullToRefreshListView) deals[0].getView().findViewById(R.id.list)).getRefreshableView();
        int[] row = {-1};
        // populateItems lays the rows out so the adapter is read. Items that are not DPObjects are
        // skipped, and the last DPObject row found is the one kept.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof DPObject) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        DPObject shown = (DPObject) list.getItemAtPosition(row[0]);
        assertEquals(51, shown.getInt("DealGroupId"));
        assertEquals(2, shown.getInt("ReviewAmount"));
        assertEquals("4.5", shown.getString("AvgScore"));

        // The click must start the reviews screen with the chosen deal, id 51, passed as a
        // parcelable DPObject.
        shadowOf(list).performItemClick(row[0]);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://commentsdetail"), next.getData());
        assertEquals(51, next.<DPObject>getParcelableExtra("DealGroupReviewOverviewDo").getInt("DealGroupId"));

        // the deal's reviews: its statistics, and a reply to one
        assertEquals(CommentsDetailActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        CommentsDetailActivity reviews = Robolectric.buildActivity(CommentsDetailActivity.class, next).setup().get();
        TextView score = (TextView) reviews.findViewById(R.id.scroe);
        ListView rows = ((PullToRefreshListView) reviews.findViewById(R.id.list)).getRefreshableView();
        View[] reply = new View[1];
        // A row's reply tip is kept only while it is visible, and the last visible one wins. The
        // wait also needs the score text to be filled.
        AppStart.idleUntil(() -> {
            shadowOf(rows).populateItems();
            for (int i = 0; i < rows.getChildCount(); i++) {
                View tip = rows.getChildAt(i).findViewById(R.id.vg_reply_tip);
                reply[0] = tip != null && tip.getVisibility() == View.VISIBLE ? tip : reply[0];
            }
            return reply[0] != null && score.getText().length() > 0;
        });
        assertEquals("4.5", score.getText().toString());
        // The click opens a dialog: the reply text goes into its content field, and the send
        // button submits it.
        reply[0].performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("感谢您的光临，欢迎下次再来品尝我们的新菜品！");
        dialog.findViewById(R.id.btn_send).performClick();
        // Either type-1 review may own the tip that was clicked, so the test waits for a reply on
        // either one. Review 703 must stay without a reply.
        AppStart.idleUntil(() -> deal.reviews.get(0).reply != null || deal.reviews.get(1).reply != null);
        assertEquals("感谢您的光临，欢迎下次再来品尝我们的新菜品！", deal.reviews.get(0).reply != null ? deal.reviews.get(0).reply : deal.reviews.get(1).reply);
        assertNull(deal.reviews.get(2).reply);
    }

    @Test
    public void aShopOnMeituanSwitchesItsReviewsToMeituan() throws Exception {
        // Adding the demo shop's id to the server's list is what makes the right-hand segment
        // expected below.
        merchant.server.<ReputationAnswers.Data>answers(ReputationAnswers.class).meituanShops.add(merchant.demo.shopId);
        NewReputationMainActivity home = Robolectric.buildActivity(NewReputationMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://newreputation?tab=0&shopid=5"))).setup().get();
        ShopReputationFragment[] shop = new ShopReputationFragment[1];
        AppStart.idleUntil(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                shop[0] = f instanceof ShopReputationFragment && f.getView() != null ? (ShopReputationFragment) f : shop[0];
            }
            // The poll also waits for the right-hand segment, because that is what the test clicks
            // next.
            return shop[0] != null && shop[0].getView().findViewById(R.id.segment_right_layout) != null;
        });
        shop[0].getView().findViewById(R.id.segment_right_layout).performClick();
        // Clicking the segment loads a web page. The URL checked must have the mtppm path and
        // carry shopid=5 from the link.
        AppStart.idleUntil(() -> shop[0].getWebUrl() != null);
        assertTrue(shop[0].getWebUrl().startsWith("https://portal.merchant.example/product/app/mtppm?shopid=5"));
    }

    @Test
    public void aFailedMeituanCheckStillOpensTheShopsReviews() throws Exception {
        // Every request to the business-tab route fails with a 500 ApiError.
        merchant.server.route("/merchant/common/businesstab.mp", (call, state) -> {
            throw new MerchantApiServer.ApiError(500, "错误", "服务繁忙");
        });
        NewReputationMainActivity home = Robolectric.buildActivity(NewReputationMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://newreputation?tab=0&shopid=5"))).setup().get();
        ShopReputationFragment[] shop = new ShopReputationFragment[1];
        AppStart.idleUntil(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                shop[0] = f instanceof ShopReputationFragment && f.getView() != null ? (ShopReputationFragment) f : shop[0];
            }
            // A web URL is still expected. Its dpppm path, rather than mtppm, shows the shop's
            // default reviews open when the check fails.
            return shop[0] != null && shop[0].getWebUrl() != null;
        });
        assertTrue(shop[0].getWebUrl().startsWith("https://portal.merchant.example/product/app/dpppm?shopid=5"));
    }

    @Test
    public void theTabsSetForTheAccountReplaceTheDefaults() throws Exception {
        ReputationAnswers.Data data = merchant.server.answers(ReputationAnswers.class);
        // The tabs are keyed by the demo account's id, and their order matters: the first one, a
        // web URL, is the tab checked below.
        data.tabs.put(merchant.demo.shopAccountId, Arrays.asList(
                new ReputationAnswers.Tab("顾客问答", "faqreview", "https://portal.merchant.example/ask/list", true),
                new ReputationAnswers.Tab("门店评价", "mendianreview", "dpmer://dpmtshopreview", false)));

        NewReputationMainActivity home = Robolectric.buildActivity(NewReputationMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://newreputation"))).setup().get();
        // getFragmentTag(0) names the first tab's fragment. The first server tab must show as a
        // NovaTitansFragment with its URL passed as the "url" argument.
        AppStart.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(home.getFragmentTag(0)) != null);
        Fragment first = home.getSupportFragmentManager().findFragmentByTag(home.getFragmentTag(0));
        assertTrue(first instanceof NovaTitansFragment);
        assertEquals("https://portal.merchant.example/ask/list", first.getArguments().getString("url"));
    }
}
