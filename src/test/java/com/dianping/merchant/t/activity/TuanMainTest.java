/*
 * Exercises the group-buy work area with the SignedInMerchant rule. Each test seeds the server's
 * answer collections, replaces the cached account with one of a chosen UserType, opens
 * TuanMainActivity by its dpmer URI, and polls until fragments and lists are ready. The first test
 * follows an on-sale deal row to its take-off-sale dialog and the phone call that dialog starts.
 * The second checks that an account without the privilege sees administrator details instead of
 * the pager. Both drive the activity through pause, stop and destroy before returning.
 */
package com.dianping.merchant.t.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.DealConfirmAnswers;
import com.dianping.standin.merchantapi.DealDelayAnswers;
import com.dianping.standin.merchantapi.PrivilegeAnswers;
import com.dianping.standin.merchantapi.SalesContactsAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older group-buy work area (its tabs in a tab host): opened on a tab by its host, it marks the
 * deal tab while deals drafted for the merchant wait for confirmation; the deal tab lists the
 * account's deals, each with the actions its state allows (a deal on sale may be delayed, or taken
 * off sale through its sales rep); an account without deal management is shown its administrator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TuanMainTest.PlainTabHost.class, TuanMainTest.PlainTabSpec.class})
public class TuanMainTest {

    /**
     * The tab host and its tab specs as the device runs them (the test host's own keep the tabs' indicators
     * off the tab widget, where the work area's badges are looked up).
     */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    // Declares no methods, so TabSpec's own code runs unchanged, the same as with the tab host
    // shadow above.
    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void theDealTabListsTheDealsAndIsMarkedWhileDraftsWait() throws Exception {
        Map<Integer, DealConfirmAnswers.Draft> drafts = merchant.server.answers(DealConfirmAnswers.class);
        // One draft waiting for confirmation for this account is what should make the deal tab
        // show its marker.
        drafts.put(901, new DealConfirmAnswers.Draft(901, 7, merchant.demo.shopAccountId));
        Map<Integer, DealDelayAnswers.Deal> deals = merchant.server.answers(DealDelayAnswers.class);
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        // On sale: the sale ends ten days from now. Off sale: the sale ended a day ago, and
        // publishStatus is also set to 3.
        DealDelayAnswers.Deal onSale = new DealDelayAnswers.Deal(811, merchant.demo.shopAccountId, now + 10 * day, now + 30 * day);
        onSale.name = "双人午市套餐";
        onSale.price = "98";
        deals.put(onSale.dealGroupId, onSale);
        DealDelayAnswers.Deal offSale = new DealDelayAnswers.Deal(812, merchant.demo.shopAccountId, now - day, now + 30 * day);
        offSale.name = "下午茶套餐";
        offSale.publishStatus = 3;
        deals.put(offSale.dealGroupId, offSale);
        // The account's administrator sees the deals without a privilege check.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", merchant.demo.shopId).putInt("ShopAccountId", merchant.demo.shopAccountId)
                .putString("Edper", merchant.edper).putInt("UserType", 2).generate());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuancheck"));
        ActivityController<TuanMainActivity> controller = Robolectric.buildActivity(TuanMainActivity.class, intent).setup();
        TuanMainActivity work = controller.get();
        TabHost tabs = (TabHost) work.findViewById(android.R.id.tabhost);
        // Opened by the tuancheck URI, the host starts on the deal tab.
        assertEquals(TuanMainActivity.TAB_TD, tabs.getCurrentTabTag());
        // The deal tab's indicator is the fourth child of the tab widget. Its badge turns visible
        // once the waiting draft is known, and the badge info saved in preferences then contains
        // the count 1.
        View dealDot = tabs.getTabWidget().getChildAt(3).findViewById(R.id.ic_new_text);
        AppStart.idleUntil(() -> dealDot.getVisibility() == View.VISIBLE);
        assertTrue(work.getSharedPreferences(work.getPackageName(), 0).getString("tuandan_badge_info", "").contains("1"));

        AppStart.idleUntil(() -> work.getSupportFragmentManager().findFragmentByTag(TuanMainActivity.TAB_TD) != null
                && work.getSupportFragmentManager().findFragmentByTag(TuanMainActivity.TAB_TD).getView() != null);
        Fragment dealTab = work.getSupportFragmentManager().findFragmentByTag(TuanMainActivity.TAB_TD);
        ViewPager pager = (ViewPager) dealTab.getView().findViewById(R.id.pager);
        Fragment all = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        AppStart.idleUntil(() -> all.getView() != null);
        ListView list = ((PullToRefreshListView) all.getView().findViewById(R.id.list)).getRefreshableView();
        // Rows are indexed after the header views, and the wait needs both seeded deals loaded as
        // DPObject rows.
        int first = list.getHeaderViewsCount();
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getCount() > first + 1 && list.getItemAtPosition(first + 1) instanceof DPObject;
        });
        View onSaleRow = null;
        // The test does not fix the order of the two deals, so the on-sale row is found by name
        // among the first two rows and its view is built from the adapter.
        for (int i = first; i < first + 2; i++) {
            if (onSale.name.equals(((DPObject) list.getItemAtPosition(i)).getString("DealName"))) {
                onSaleRow = list.getAdapter().getView(i, null, list);
            }
        }
        // A deal on sale offers the delay action and hides the re-list action.
        assertEquals(View.VISIBLE, onSaleRow.findViewById(R.id.setdelay).getVisibility());
        assertEquals(View.GONE, onSaleRow.findViewById(R.id.setokagain).getVisibility());

        // taking a deal off sale goes through its sales rep: the dialog offers to call him
        List<SalesContactsAnswers.Contact> contacts = merchant.server.answers(SalesContactsAnswers.class);
        // The contact is added only after the list has loaded. The expected message still names
        // this contact, so it must be fetched after the click.
        contacts.add(new SalesContactsAnswers.Contact("李销售", "销售经理", "13700000000", "9:00-18:00", merchant.demo.shopId));
        onSaleRow.findViewById(R.id.setunable).performClick();
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前需联系责任销售李销售(13700000000)", shadowOf(call).getMessage().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks so that the call the button starts is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("tel:13700000000"), shadowOf(work).getNextStartedActivity().getData());
        // Drives pause, stop and destroy so the activity's lifecycle ends inside the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void anAccountWithoutDealRightsIsToldItsAdmin() throws Exception {
        // the signed-in account is given functions other than deal management (flag 4), as staff are
        Map<Integer, Set<Integer>> granted = merchant.server.answers(PrivilegeAnswers.class);
        // Granting only privilege 1 leaves out flag 4. With UserType 1, the account is put through
        // the privilege check that the administrator in the previous test skipped.
        granted.put(merchant.demo.shopAccountId, Collections.singleton(1));
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", merchant.demo.shopId).putInt("ShopAccountId", merchant.demo.shopAccountId)
                .putString("Edper", merchant.edper).putInt("UserType", 1).generate());

        ActivityController<TuanMainActivity> controller = Robolectric.buildActivity(TuanMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuancheck"))).setup();
        TuanMainActivity work = controller.get();
        AppStart.idleUntil(() -> work.getSupportFragmentManager().findFragmentByTag(TuanMainActivity.TAB_TD) != null
                && work.getSupportFragmentManager().findFragmentByTag(TuanMainActivity.TAB_TD).getView() != null);
        View dealTab = work.getSupportFragmentManager().findFragmentByTag(TuanMainActivity.TAB_TD).getView();
        // The administrator views appear later than the tab's own view, so the test waits for the
        // name view before it reads the account text and checks that the pager is gone.
        AppStart.idleUntil(() -> dealTab.findViewById(R.id.adminname) != null);
        assertEquals("管理员账号：demo", ((TextView) dealTab.findViewById(R.id.adminaccount)).getText().toString());
        assertEquals(View.GONE, dealTab.findViewById(R.id.pager).getVisibility());
        controller.pause().stop().destroy();
    }
}
