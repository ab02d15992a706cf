/*
 * Drives the verification-records screens under Robolectric, polling with AppStart.idleUntil until
 * a list, title or server state shows what a test expects. Most tests fill the answers held by the
 * merchant rule's server, reset the shop config so the app reads them again, open the screen by
 * its dpmer link, and find the group-buy tab's list through fragmentOf or couponList. Coupons come
 * from verified(), and coupons() counts only the DPObject rows, so header rows never add to a
 * total. Print permission, the chosen Bluetooth devices, the shop config and the records
 * fragment's static shop fields outlive a single test, so tearDown puts each back after every
 * test.
 */
package com.dianping.merchant.t.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.merchant.t.fragment.CouponVerifiedRecordFragment;
import com.dianping.merchant.t.fragment.NewVerifyRecordFragment;
import com.dianping.merchant.t.widget.VerifyRecordCalendarLayout;
import com.dianping.printer.PairedPrinter;
import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.printer.common.PhonePrinter;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.utils.PrintSettings;
import com.dianping.tuan.activity.VerifyRecondShopSelectActivity;
import com.dianping.tuan.activity.VerifyRecordDealSelectActivity;
import com.dianping.standin.merchantapi.DealDelayAnswers;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.standin.merchantapi.RefundAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The verification records with their tabs (dpmer://verifyrecord, as the verify tab and the verify
 * result open them): the group-buy tab lists the coupons the account's
 * shop verified today, newest first, and one verified minutes ago can be undone from its row; the
 * title's refund entry is marked while refunds of the shop wait, and opens their page; the deal filter
 * (dpmer://verifyrecorddealselect) lists the account's deals and keeps the coupons of the one picked,
 * and the shop filter (dpmer://verifyrecordshopselect) the coupons of the shop picked. The newer
 * records page keeps its plain title where the server has one tab, and the day strip opens on today.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyRecordAndShanHuiTest {

    /**
     * The rule supplies the server whose answers the tests fill, and the demo account's shop id
     * and shop-account id that the coupons and filters use.
     */
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /**
     * JUnit builds a new instance for each test, so this holds the permission as it was before the
     * test body ran, and tearDown restores it.
     */
    private final boolean printing = PrintSettings.hasPrintPermission();

    @After
    public void tearDown() {
        // aListedCouponIsReprinted turns printing on, so the value read at construction goes back
        // here.
        PrintSettings.setPrintPermission(DPApplication.instance(), printing);
        // The reprint test sets a device in both Bluetooth utility classes, so both are cleared.
        BluetoothUtils.setSelectedDevice(null);
        com.dianping.utils.BluetoothUtils.setBluetoothDevice(null);
        // Tests reset the config after filling answers; resetting once more keeps one test's shop
        // settings from reaching the next.
        MerBaseApplication.instance().shopConfig().reset();
        // These are static, so whatever a test leaves in them outlives its activity; both go back
        // to null.
        CouponVerifiedRecordFragment.shop_id = null;
        CouponVerifiedRecordFragment.shop_name = null;
    }

    /**
     * Builds a used coupon of deal 61 at the given shop. The deal filter test relies on that 61. A
     * Date two days back gives a usedDate on that earlier day.
     */
    private static ReceiptAnswers.Coupon verified(String serial, int shopId, Date at) {
        ReceiptAnswers.Coupon c = new ReceiptAnswers.Coupon(serial, "QR-5", "u5", 61, "午市套餐", "58", 1);
        c.used = true;
        c.usedShopId = shopId;
        // The pattern has no seconds, so the use time the app reads is cut to the minute.
        c.usedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(at);
        return c;
    }

    @Test
    public void refundsWaitingForTheShopMarkTheRefundEntry() throws Exception {
        // This map runs from shop id to the number of refunds waiting; two here is the count the
        // title must show.
        Map<Integer, Integer> waiting = merchant.server.answers(RefundAnswers.class);
        waiting.put(merchant.demo.shopId, 2);
        // Reset after the answer changed, so the screen reads the shop settings again and sees the
        // waiting refunds.
        MerBaseApplication.instance().shopConfig().reset();

        VerifyRecordAndShanHuiActivity records = Robolectric.buildActivity(VerifyRecordAndShanHuiActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://verifyrecord"))).setup().get();
        // the refund entry joins the title bar once the shop's settings come in
        View decor = records.getWindow().getDecorView();
        // findViewById returns null until the entry is added, so the null check has to come before
        // the visibility check.
        AppStart.idleUntil(() -> decor.findViewById(R.id.coupon_refund_red_dot) != null
                && decor.findViewById(R.id.coupon_refund_red_dot).getVisibility() == View.VISIBLE);
        TextView title = (TextView) records.getWindow().getDecorView().findViewById(R.id.coupon_title_tv);
        assertEquals("退款(2)", title.getText().toString());
        ((View) title.getParent()).performClick();
        // The click starts a web page. Its url query parameter ends with the shop id, and the
        // shadow keeps that intent for getNextStartedActivity.
        Intent refunds = shadowOf(records).getNextStartedActivity();
        assertEquals("web", refunds.getData().getHost());
        assertTrue(refunds.getData().getQueryParameter("url").endsWith("shopId=" + merchant.demo.shopId));
    }

    @Test
    public void todaysVerifiedCouponsAreListedAndOneIsUndone() throws Exception {
        ReceiptAnswers.Data data = merchant.server.answers(ReceiptAnswers.class);
        int shop = merchant.demo.shopId;
        // Used two days ago, so it falls outside today and must not count in the total of two
        // below.
        data.coupons.add(verified("3300000001", shop, new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)));
        // earlier today: an hour ago, or midnight when the day is younger than that
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        // Example: at 00:20, an hour ago is 23:20 of the day before, so max picks midnight and the
        // coupon still falls on today.
        long earlier = Math.max(midnight.getTimeInMillis(), System.currentTimeMillis() - 60 * 60 * 1000L);
        data.coupons.add(verified("3300000002", shop, new Date(earlier)));
        ReceiptAnswers.Coupon recent = verified("3300000003", shop, new Date());
        data.coupons.add(recent);
        MerBaseApplication.instance().shopConfig().reset();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://verifyrecord"));
        // Checks that the manifest routes the link to this activity before the test builds it
        // directly.
        assertEquals(VerifyRecordAndShanHuiActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        VerifyRecordAndShanHuiActivity records = Robolectric.buildActivity(VerifyRecordAndShanHuiActivity.class, intent).setup().get();
        AppStart.idleUntil(() -> fragmentOf(records) != null && fragmentOf(records).getView() != null);
        CouponVerifiedRecordFragment tab = fragmentOf(records);
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.list)).getRefreshableView();
        // populateItems lays out the rows. The wait ends once the row after the first coupon holds
        // a DPObject, so both of today's coupons have loaded.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            int second = list.getHeaderViewsCount() + 1;
            return list.getAdapter().getCount() > second && list.getItemAtPosition(second) instanceof DPObject;
        });
        int first = list.getHeaderViewsCount();
        // The total counts only today's two coupons.
        assertEquals("共验券2张", ((TextView) records.findViewById(R.id.tv_total_count)).getText().toString());
        // Newest first: the coupon used just now heads the list, ahead of the one used earlier.
        assertEquals("3300000003", ((DPObject) list.getItemAtPosition(first)).getString("CouponNum"));
        View older = list.getAdapter().getView(first + 1, null, list);
        // a verification can be undone for its first ten minutes only
        if (System.currentTimeMillis() - earlier > 11 * 60 * 1000L) {
            assertEquals(View.GONE, older.findViewById(R.id.btn_refund).getVisibility());
        }

        // A fresh row view for the newest coupon; its undo button is there because the coupon was
        // used seconds ago.
        View row = list.getAdapter().getView(first, null, list);
        row.findViewById(R.id.btn_refund).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server marks the coupon refunded once the confirm button's request reaches it.
        AppStart.idleUntil(() -> recent.refunded);
        // The list then reloads; a RefundStatus of 0 on the top row marks the refreshed row that
        // the text check reads.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getAdapter().getCount() > first && list.getItemAtPosition(first) instanceof DPObject
                    && ((DPObject) list.getItemAtPosition(first)).getInt("RefundStatus") == 0;
        });
        assertTrue(((DPObject) list.getItemAtPosition(first)).getString("BizTypeInfo").contains("已撤销"));
    }

    @Test
    public void theDealFilterKeepsOneDealsCoupons() throws Exception {
        Map<Integer, DealDelayAnswers.Deal> deals = merchant.server.answers(DealDelayAnswers.class);
        // One month in milliseconds. The 30L makes the product long: 30 × 24 × 3600 × 1000 =
        // 2,592,000,000, which would overflow an int.
        long month = 30L * 24 * 3600 * 1000;
        // Deal 61 is the deal verified() puts on its coupons. Both deals belong to the demo shop
        // account, with times one and two months from now.
        DealDelayAnswers.Deal lunch = new DealDelayAnswers.Deal(61, merchant.demo.shopAccountId,
                System.currentTimeMillis() + month, System.currentTimeMillis() + 2 * month);
        lunch.name = "午市套餐";
        lunch.price = "58";
        deals.put(61, lunch);
        DealDelayAnswers.Deal dinner = new DealDelayAnswers.Deal(62, merchant.demo.shopAccountId,
                System.currentTimeMillis() + month, System.currentTimeMillis() + 2 * month);
        dinner.name = "晚市套餐";
        dinner.price = "88";
        deals.put(62, dinner);
        ReceiptAnswers.Data data = merchant.server.answers(ReceiptAnswers.class);
        data.coupons.add(verified("3300000011", merchant.demo.shopId, new Date()));
        // Built by hand because verified() always uses deal 61; this coupon belongs to deal 62.
        ReceiptAnswers.Coupon evening = new ReceiptAnswers.Coupon("3300000012", "QR-6", "u6", 62, "晚市套餐", "88", 1);
        evening.used = true;
        evening.usedShopId = merchant.demo.shopId;
        evening.usedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        data.coupons.add(evening);
        MerBaseApplication.instance().shopConfig().reset();

        VerifyRecordAndShanHuiActivity records = Robolectric.buildActivity(VerifyRecordAndShanHuiActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://verifyrecord"))).setup().get();
        AppStart.idleUntil(() -> fragmentOf(records) != null && fragmentOf(records).getView() != null);
        CouponVerifiedRecordFragment tab = fragmentOf(records);
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.list)).getRefreshableView();
        // Both coupons show before any filter is picked.
        AppStart.idleUntil(() -> coupons(list) == 2);
        records.findViewById(R.id.vg_deal_select).performClick();
        // The tap starts the picker for a result; the intent is kept so that result can be handed
        // back to the records screen later.
        Intent pick = shadowOf(records).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://verifyrecorddealselect"), pick.getData());

        // Robolectric records a started activity without running it, so the picker is built here
        // from a copy of the same intent.
        VerifyRecordDealSelectActivity select = Robolectric.buildActivity(VerifyRecordDealSelectActivity.class,
                new Intent(pick)).setup().get();
        ListView dealList = ((PullToRefreshListView) select.findViewById(R.id.list)).getRefreshableView();
        // A one-element array lets the lambda store the row it finds; -1 means not found yet.
        int[] dinnerRow = {-1};
        AppStart.idleUntil(() -> {
            shadowOf(dealList).populateItems();
            // Rows other than deal 62 write -1, which keeps the loop going. The first row that
            // matches stops it.
            for (int i = 0; dinnerRow[0] < 0 && i < dealList.getCount(); i++) {
                Object item = dealList.getItemAtPosition(i);
                dinnerRow[0] = item instanceof DPObject && "62".equals(((DPObject) item).getString("DealId")) ? i : -1;
            }
            return dinnerRow[0] >= 0;
        });
        // Picking a row sets the picker's result and finishes it.
        shadowOf(dealList).performItemClick(dinnerRow[0]);
        assertTrue(select.isFinishing());

        // Replays the picker's result into the records screen, as the answer to the request that
        // started it.
        shadowOf(records).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // Only the dinner coupon stays, now at the first row after the headers.
        AppStart.idleUntil(() -> coupons(list) == 1
                && "3300000012".equals(((DPObject) list.getItemAtPosition(list.getHeaderViewsCount())).getString("CouponNum")));
        // The deal label takes the name of the deal that was picked.
        assertEquals("晚市套餐", ((TextView) records.findViewById(R.id.deal_select)).getText().toString());
    }

    @Test
    public void theShopFilterShowsThePickedShopsCoupons() throws Exception {
        // Adds a second shop, 1002, and the next lines link both shops to the demo account, so the
        // shop picker has two to offer.
        merchant.server.state().addShop(new MerchantApiState.Shop(1002, "示例餐厅", "分店"));
        ReceiptAnswers.Data data = merchant.server.answers(ReceiptAnswers.class);
        data.accountShops.put(merchant.demo.shopAccountId, Arrays.asList(merchant.demo.shopId, 1002));
        data.coupons.add(verified("3300000021", merchant.demo.shopId, new Date()));
        data.coupons.add(verified("3300000022", 1002, new Date()));
        MerBaseApplication.instance().shopConfig().reset();

        VerifyRecordAndShanHuiActivity records = Robolectric.buildActivity(VerifyRecordAndShanHuiActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://verifyrecord"))).setup().get();
        ListView list = couponList(records);
        // Two coupons were used today, but only one shows before any shop is picked; the list
        // holds one shop's coupons at a time.
        AppStart.idleUntil(() -> coupons(list) == 1);
        records.findViewById(R.id.vg_shop_select).performClick();
        Intent pick = shadowOf(records).getNextStartedActivityForResult().intent;
        // Checks that the picker's intent resolves to the shop picker through the manifest.
        assertEquals(VerifyRecondShopSelectActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(pick, 0).activityInfo.name);

        VerifyRecondShopSelectActivity select = Robolectric.buildActivity(VerifyRecondShopSelectActivity.class,
                new Intent(pick)).setup().get();
        ListView shops = ((PullToRefreshListView) select.findViewById(R.id.list)).getRefreshableView();
        // Same search as the deal picker's, matching on ShopId 1002 instead.
        int[] branch = {-1};
        AppStart.idleUntil(() -> {
            shadowOf(shops).populateItems();
            for (int i = 0; branch[0] < 0 && i < shops.getCount(); i++) {
                Object item = shops.getItemAtPosition(i);
                branch[0] = item instanceof DPObject && ((DPObject) item).getInt("ShopId") == 1002 ? i : -1;
            }
            return branch[0] >= 0;
        });
        shadowOf(shops).performItemClick(branch[0]);
        assertTrue(select.isFinishing());

        // The picker's result goes back to the records screen, which should then list only shop
        // 1002's coupon.
        shadowOf(records).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        AppStart.idleUntil(() -> coupons(list) == 1
                && "3300000022".equals(((DPObject) list.getItemAtPosition(list.getHeaderViewsCount())).getString("CouponNum")));
        // The shop label joins the shop's name with its branch in parentheses.
        assertEquals("示例餐厅(分店)", ((TextView) records.findViewById(R.id.shop_select)).getText().toString());
    }

    /** A tab screen with the newer records page (NewVerifyRecordFragment) as its one tab, opened at index 0. */
    public static class NewRecordsHostActivity extends MerchantTabActivity {
        /**
         * The one page builds NewVerifyRecordFragment with index 0 in its arguments and the tag
         * verifyrecord.
         */
        @Override
        protected ArrayList<FragmentPage> getTabFragmentPages() {
            Bundle args = new Bundle();
            args.putInt("index", 0);
            ArrayList<FragmentPage> pages = new ArrayList<>();
            pages.add(new FragmentPage(NewVerifyRecordFragment.class.getName(), new TabItem("验券记录", false, 0, 0), args, "verifyrecord"));
            return pages;
        }
    }

    @Test
    public void oneServerTabKeepsThePlainTitleWhenThePageShowsAgain() throws Exception {
        // setup() takes the host through create, start and resume, so the tab fragment is
        // attached.
        ActivityController<NewRecordsHostActivity> controller = Robolectric.buildActivity(NewRecordsHostActivity.class).setup();
        NewRecordsHostActivity host = controller.get();
        ViewGroup title = (ViewGroup) host.findViewById(R.id.title_bar_content);
        // the server has the one 团购 tab: the plain record title takes the bar
        AppStart.idleUntil(() -> title.getChildAt(0) instanceof TextView
                && "验券记录".equals(((TextView) title.getChildAt(0)).getText().toString()));
        // Selecting the tab that is already shown makes the page show again; the bar's first child
        // must still be the plain title.
        host.clickItem(0);
        View shown = title.getChildAt(0);
        // The view's class name is the failure message, so a failure names whatever took the
        // title's place.
        assertTrue(shown.getClass().getName(), shown instanceof TextView && "验券记录".equals(((TextView) shown).getText().toString()));
        // Ends the lifecycle so the host and its fragment are torn down before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theDayStripOpensOnToday() throws Exception {
        // A bare activity is enough to host the calendar widget, which is built straight from its
        // context.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        VerifyRecordCalendarLayout days = new VerifyRecordCalendarLayout(controller.get());
        controller.get().setContentView(days);
        // visible() attaches the window, so the views are measured and laid out and have widths.
        controller.start().resume().visible();
        // Runs what the layout posted to the main looper before the scroll position is read.
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalScrollView strip = (HorizontalScrollView) days.findViewById(R.id.date_info_item_hsv);
        ViewGroup items = (ViewGroup) strip.getChildAt(0);
        // today is the last of the 151 days: the strip opens scrolled to its end
        assertEquals(items.getWidth() - strip.getWidth(), strip.getScrollX());
        controller.pause().stop().destroy();
    }

    @Test
    public void aListedCouponIsReprinted() throws Exception {
        // Pairs a printer by address, makes it the chosen device in both utility classes and
        // grants print permission.
        BluetoothDevice printer = PairedPrinter.pair("00:11:22:33:44:77");
        BluetoothUtils.setSelectedDevice(printer);
        com.dianping.utils.BluetoothUtils.setBluetoothDevice(printer);
        PrintSettings.setPrintPermission(DPApplication.instance(), true);
        ReceiptAnswers.Data data = merchant.server.answers(ReceiptAnswers.class);
        data.coupons.add(verified("3300000031", merchant.demo.shopId, new Date()));
        MerBaseApplication.instance().shopConfig().reset();

        VerifyRecordAndShanHuiActivity records = Robolectric.buildActivity(VerifyRecordAndShanHuiActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://verifyrecord"))).setup().get();
        ListView list = couponList(records);
        AppStart.idleUntil(() -> coupons(list) == 1);
        // the print pool's one printer holds the socket of its last job until that job ends: this receipt's is the one opened after the tap
        Field socket = PhonePrinter.class.getDeclaredField("mClientSocket");
        socket.setAccessible(true);
        // The value before the tap, whether null or a former job's socket; any other object seen
        // afterwards belongs to this print.
        Object earlier = socket.get(DPPosPrinterTaskPool.getPrinterService());
        // Taps print on the only coupon's row, then confirms the dialog.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_print).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The supplier returns null until the field holds a socket other than the one from before
        // the tap. A lambda cannot throw the checked IllegalAccessException, so it is rethrown as
        // an AssertionError.
        String receipt = PairedPrinter.printed(() -> {
            try {
                Object now = socket.get(DPPosPrinterTaskPool.getPrinterService());
                return now == earlier ? null : (android.bluetooth.BluetoothSocket) now;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, "3300000031");
        // the job is over (printed waits until the app closes the socket): the pool's printer is left as found
        socket.set(DPPosPrinterTaskPool.getPrinterService(), earlier);
        // The receipt text is the failure message, so a wrong receipt shows in full.
        assertTrue(receipt, receipt.contains("验券历史记录") && receipt.contains("套餐名：午市套餐"));
    }

    /** How many coupons the records list shows. */
    private static int coupons(ListView list) {
        // Rows are laid out first. Header rows are not DPObjects, so one header with two coupon
        // rows counts as 2.
        shadowOf(list).populateItems();
        int n = 0;
        for (int i = 0; i < list.getCount(); i++) {
            n += list.getItemAtPosition(i) instanceof DPObject ? 1 : 0;
        }
        return n;
    }

    /** The group-buy tab's coupon list, once the tab is there. */
    private static ListView couponList(VerifyRecordAndShanHuiActivity records) throws Exception {
        // The tab fragment and its view may not exist yet when setup returns, so this waits for
        // both.
        AppStart.idleUntil(() -> fragmentOf(records) != null && fragmentOf(records).getView() != null);
        return ((PullToRefreshListView) fragmentOf(records).getView().findViewById(R.id.list)).getRefreshableView();
    }

    private static CouponVerifiedRecordFragment fragmentOf(VerifyRecordAndShanHuiActivity records) {
        // Finds the tab by its type among the activity's fragments, or null before it is added.
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof CouponVerifiedRecordFragment) {
                return (CouponVerifiedRecordFragment) f;
            }
        }
        return null;
    }
}
