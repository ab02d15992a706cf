/*
 * Tests the deal-delay flow across its screens: SMS code entry, the set-delay-time screen, the
 * exception-period list and editor, and the list of delayable deals. setUp puts one deal for the
 * demo account into the server's DealDelayAnswers map, and the tests read or change that same Deal
 * object to see what the server stored. The test chains the activities by hand: it captures the
 * intent each screen starts, builds the next activity from it, and delivers results back with
 * receiveResult. tearDown clears the preference keys the screens use and logs out.
 */
package com.dianping.merchant.t.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.DealDelayAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Delaying a group-buy deal: the phone is checked by SMS at dpmer://codedelaydeallist, which
 * opens dpmer://setdelaytime with the deal; there the dates the server allows are filled in and
 * saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DealDelayTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /**
     * One day in milliseconds, held as a long so that sums such as now + 30 * DAY stay in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private MerchantApiServer server;
    private MerchantApiState.Account demo;
    private DealDelayAnswers.Deal deal;
    /**
     * Dates are compared as yyyy-MM-dd text, so the time of day inside the millisecond values
     * never affects an assertion.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Before
    public void setUp() throws Exception {
        server = merchant.server;
        Map<Integer, DealDelayAnswers.Deal> deals = server.answers(DealDelayAnswers.class);
        demo = merchant.demo;
        long now = System.currentTimeMillis();
        // Sale end is two days ahead and receipt end ten days ahead, both taken from the wall
        // clock, so the dates are always in the future whenever the test runs.
        deal = new DealDelayAnswers.Deal(301, demo.shopAccountId, now + 2 * DAY, now + 10 * DAY);
        deals.put(deal.dealGroupId, deal);
    }

    @After
    public void tearDown() {
        DPApplication app = DPApplication.instance();
        // Clears these three keys from the app's private preferences with a synchronous commit, so
        // nothing stored during one test is still there when the next one starts.
        app.getSharedPreferences(app.getPackageName(), Activity.MODE_PRIVATE).edit()
                .remove("set_delay_deallist_time").remove("set_delay_deallist_edper").remove("deal_refresh").commit();
        app.accountService().logout();
    }

    /**
     * Builds the MerchantDealItem that the delay screens receive as an extra. It copies the deal's
     * id and both end dates from the seeded deal, so the intent and the server agree.
     */
    private DPObject dealItem() {
        return new DPObject("MerchantDealItem").edit().putInt("DealGroupId", deal.dealGroupId)
                .putString("DealName", "双人套餐").putBoolean("IsDelay", true)
                .putTime("SaleEndDate", deal.saleEndDate).putTime("ReceiptEndDate", deal.receiptEndDate).generate();
    }

    @Test
    public void aDealIsDelayedAfterThePhoneIsChecked() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://codedelaydeallist"));
        intent.putExtra("merchantdealitem", dealItem());
        intent.putExtra("contactname", "张三");
        intent.putExtra("phone", demo.phoneNo);
        intent.putExtra("countrycode", "+86");
        // Resolving through the package manager checks that the dpmer URI routes to this activity,
        // not only that the class works when it is built directly.
        assertEquals(CodeDelayDeallistActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        CodeDelayDeallistActivity code = Robolectric.buildActivity(CodeDelayDeallistActivity.class, intent).setup().get();
        code.findViewById(R.id.send_code).performClick();
        // The code shows up in server state only after the send request reaches the server. The
        // next wait also requires the send button to have become unclickable before the code is
        // typed.
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);
        AppStart.idleUntil(() -> !code.findViewById(R.id.send_code).isClickable());
        ((EditText) code.findViewById(R.id.code)).setText(server.state().smsCode(demo.phoneNo));
        code.findViewById(R.id.submit).performClick();
        // The peek leaves the recorded intent in place, so the get below can still take it.
        AppStart.idleUntil(() -> shadowOf(code).peekNextStartedActivityForResult() != null);

        Intent next = shadowOf(code).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://setdelaytime"), next.getData());
        SetDelayTimeActivity set = Robolectric.buildActivity(SetDelayTimeActivity.class, next).setup().get();
        AppStart.idleUntil(() -> set.saleEndDate != null);
        // The screen proposes the stored sale end plus one day; comparing formatted days keeps the
        // check to the date alone.
        assertEquals(format.format(deal.saleEndDate + DAY), set.saleEndDate);
        // Saved before submitting, because submitting changes the same Deal object that the server
        // holds.
        long oldSaleEnd = deal.saleEndDate;
        set.findViewById(R.id.bc_tuangou_dealdelay_submitbtn_app).performClick();
        AppStart.idleUntil(set::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // Submitting moves the server's sale end by exactly the one day that the screen offered.
        assertEquals(format.format(oldSaleEnd + DAY), format.format(deal.saleEndDate));
    }

    @Test
    public void aWrongCodeOpensNoDelay() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://codedelaydeallist"));
        intent.putExtra("merchantdealitem", dealItem());
        intent.putExtra("contactname", "张三");
        intent.putExtra("phone", demo.phoneNo);
        intent.putExtra("countrycode", "+86");
        CodeDelayDeallistActivity code = Robolectric.buildActivity(CodeDelayDeallistActivity.class, intent).setup().get();
        code.findViewById(R.id.send_code).performClick();
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);
        // Picks whichever of the two fixed codes differs from the one sent, so the entered code is
        // wrong in every case.
        String wrong = "000000".equals(server.state().smsCode(demo.phoneNo)) ? "111111" : "000000";
        ((EditText) code.findViewById(R.id.code)).setText(wrong);
        code.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // A wrong code must start no further screen and keep this screen open.
        assertTrue(shadowOf(code).peekNextStartedActivityForResult() == null);
        assertFalse(code.isFinishing());
    }

    @Test
    public void anAddedExceptionPeriodGoesWithTheDelay() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://setdelaytime"));
        intent.putExtra("merchantdealitem", dealItem());
        SetDelayTimeActivity set = Robolectric.buildActivity(SetDelayTimeActivity.class, intent).setup().get();
        AppStart.idleUntil(() -> set.receiptEndDate != null);
        // Two single-day periods after the receipt end: day1 is preset on the screen and day2 is
        // added through the editor. Each period is written as begin_end followed by a comma.
        String day1 = format.format(deal.receiptEndDate + 2 * DAY);
        String day2 = format.format(deal.receiptEndDate + 3 * DAY);
        // Presetting the field gives the screen one existing period before the list is opened.
        set.exceptTimes = day1 + "_" + day1 + ",";
        set.findViewById(R.id.excepttime).performClick();
        Intent listIntent = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://excepttimelist"), listIntent.getData());
        assertEquals(ExceptTimeListActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(listIntent, 0).activityInfo.name);
        // Each captured intent is copied before an activity is built from it, and the original is
        // kept to pass back to receiveResult.
        ExceptTimeListActivity list = Robolectric.buildActivity(ExceptTimeListActivity.class, new Intent(listIntent)).setup().get();
        list.findViewById(R.id.btn_add).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SetExceptTimeActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(editIntent, 0).activityInfo.name);
        SetExceptTimeActivity edit = Robolectric.buildActivity(SetExceptTimeActivity.class, new Intent(editIntent)).setup().get();
        // Begin and end are set on the fields directly instead of through the screen's inputs,
        // which makes the added period the single day day2.
        edit.beginTime = day2;
        edit.endTime = day2;
        edit.findViewById(R.id.submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Results travel back by hand in reverse order: from the editor to the list, then from the
        // list, closed with back, to the set screen.
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        list.onBackPressed();
        shadowOf(set).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        set.findViewById(R.id.bc_tuangou_dealdelay_submitbtn_app).performClick();
        AppStart.idleUntil(set::isFinishing);
        // The server's stored list keeps the preset period first and appends the added one, in the
        // same begin_end, format.
        assertEquals(day1 + "_" + day1 + "," + day2 + "_" + day2 + ",", deal.exceptTimes);
    }

    @Test
    public void theExceptionRowStillOpensWhenTheDatesFailToLoad() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://setdelaytime"));
        // Uses an id one past the seeded deal, which is absent from the server's map, so loading
        // the dates fails; the waited-for toast marks that failure.
        intent.putExtra("merchantdealitem", dealItem().edit().putInt("DealGroupId", deal.dealGroupId + 1).generate());
        SetDelayTimeActivity set = Robolectric.buildActivity(SetDelayTimeActivity.class, intent).setup().get();
        AppStart.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Even without loaded dates, tapping the exception row must still start the list screen.
        set.findViewById(R.id.excepttime).performClick();
        assertEquals(Uri.parse("dpmer://excepttimelist"), shadowOf(set).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void aDelayableDealAsksForThePhoneCheckFirst() throws Exception {
        deal.name = "双人套餐";
        DeallistDelayActivity deals = Robolectric.buildActivity(DeallistDelayActivity.class).setup().get();
        android.widget.ListView rows = ((com.dianping.widget.PullToRefreshListView) deals.findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> {
            shadowOf(rows).populateItems();
            // The wait ends once adapter position 1 holds a DPObject, the same position that is
            // clicked next.
            return rows.getAdapter().getItem(1) instanceof DPObject;
        });
        shadowOf(rows).performItemClick(1);

        Intent next = shadowOf(deals).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://codedelaydeallist"), next.getData());
        // The phone check starts with the signed-in account's phone and carries the chosen deal
        // through as an extra.
        assertEquals(demo.phoneNo, next.getStringExtra("phone"));
        assertEquals(deal.dealGroupId, next.<DPObject>getParcelableExtra("merchantdealitem").getInt("DealGroupId"));
    }

    @Test
    public void editingTheFirstExceptionPeriodReplacesIt() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://excepttimelist"));
        // The allowed window runs from one to nine days after the receipt end. The list starts
        // with two periods, the first a single day, and the key names are used exactly as spelled.
        intent.putExtra("avaliablereceiptenddate", deal.receiptEndDate + 9 * DAY);
        intent.putExtra("avaliablereceiptbegindate", deal.receiptEndDate + DAY);
        intent.putExtra("excepttimes", "2030-01-02_2030-01-02,2030-01-05_2030-01-06,");
        ExceptTimeListActivity list = Robolectric.buildActivity(ExceptTimeListActivity.class, intent).setup().get();
        android.widget.ListView rows = ((com.dianping.widget.PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        shadowOf(rows).populateItems();
        // Clicking at the header count hits the first data row, whatever number of header views
        // the list adds.
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("2030-01-02", edit.<DPObject>getParcelableExtra("excepttimeitem").getString("begin"));

        // The result echoes the position the list sent, so the first entry is the one replaced,
        // and it carries the new period as begin_end text.
        Intent result = new Intent().putExtra("position", edit.getIntExtra("position", -1))
                .putExtra("excepttimeitem", "2030-01-03_2030-01-03");
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, result);
        list.onBackPressed();
        // Back returns the whole list as excepttimes: the first period replaced in place, the
        // second unchanged, each ending in a comma.
        assertEquals("2030-01-03_2030-01-03,2030-01-05_2030-01-06,",
                shadowOf(list).getResultIntent().getStringExtra("excepttimes"));
    }
}
