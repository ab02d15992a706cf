/*
 * Drives the quick verify screen from the deal list, presses consume, and checks that a new
 * Picasso compute line appears among the monitor's pending records. The line carries 200 when the
 * server's confirmation script lays out the dialog, and 500 when the script has no layout
 * function. setUp turns printing off and adds two coupons to the receipt answers, and tearDown
 * writes the printing flag back. Each test snapshots the pending records before the click, so
 * awaitRecord only accepts a line that was not there before.
 */
package com.dianping.picassocontroller.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.utils.PrintSettings;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.tuan.activity.QRDealListActivity;
import com.dianping.tuan.activity.QuickVerifyReceiptActivity;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Picasso's performance report: a layout the app computes from a server's script (the quick verify
 * screen's confirmation) has its compute time and status put in the CAT monitor's next upload.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoPerformanceTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /**
     * Holds the print permission as found before the test, so tearDown can restore it.
     */
    private boolean printing;

    @Before
    public void setUp() {
        // no printer here: the verified coupons' receipt is not printed
        printing = PrintSettings.hasPrintPermission();
        PrintSettings.setPrintPermission(DPApplication.instance(), false);
        // Both coupons carry QR-7, the same value fromDealList passes as the qrcode extra.
        ReceiptAnswers.Data data = merchant.server.answers(ReceiptAnswers.class);
        for (String code : java.util.Arrays.asList("1111333344", "1111333355")) {
            data.coupons.add(new ReceiptAnswers.Coupon(code, "QR-7", "u7", 41, "双人套餐", "99", 1));
        }
    }

    @After
    public void tearDown() {
        // the app's settings outlive the test (its preferences are opened once): printing is put back
        PrintSettings.setPrintPermission(DPApplication.instance(), printing);
    }

    /**
     * Opens the deal list for QR-7 and waits until list position 1 holds a DPObject. It then
     * clicks that row, waits for the list screen to finish, and builds the quick verify screen
     * from the intent the list started.
     */
    private QuickVerifyReceiptActivity fromDealList() throws Exception {
        QRDealListActivity deals = Robolectric.buildActivity(QRDealListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrdeallist")).putExtra("qrcode", "QR-7")).setup().get();
        ListView list = ((PullToRefreshListView) deals.findViewById(R.id.list)).getRefreshableView();
        // The rows are repopulated on every check because the adapter's data only arrives while
        // the app idles.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getItemAtPosition(1) instanceof DPObject;
        });
        shadowOf(list).performItemClick(1);
        // The started intent is read only after the list has finished.
        AppStart.idleUntil(deals::isFinishing);
        return Robolectric.buildActivity(QuickVerifyReceiptActivity.class, shadowOf(deals).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theConfirmationsComputeTimeGoesToTheMonitor() throws Exception {
        // the confirmation the server sends is a Picasso script: its layout for the dialog
        QuickVerifyReceiptActivity screen = fromDealList();
        // Snapshot taken before the click, so an older compute line is not mistaken for this one.
        java.util.List<String> before = cat().pendingRecords();
        screen.findViewById(R.id.consume).performClick();

        String record = awaitRecord(before);
        assertTrue(record, record.contains("\t200\t"));
        // the confirmation waits for the merchant: nothing is verified yet
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void aConfirmationWithoutALayoutIsReportedFailedAndTheCouponIsVerifiedAtOnce() throws Exception {
        // Replaces the verify-info answer with a script that has dispatchOnLoad but no layout
        // function. That compute is reported with 500, and the screen goes straight on to the
        // result page.
        merchant.server.route("/mtuangou/app/mcheckverifyinfo.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return new DPObject("VerifyInfo").edit().putString("content", "function dispatchOnLoad() {}").generate();
            }
        });
        QuickVerifyReceiptActivity screen = fromDealList();
        java.util.List<String> before = cat().pendingRecords();
        screen.findViewById(R.id.consume).performClick();

        String record = awaitRecord(before);
        assertTrue(record, record.contains("\t500\t"));
        // The result page is started as the screen finishes, so the wait comes before
        // getNextStartedActivity is read.
        AppStart.idleUntil(screen::isFinishing);
        assertEquals(Uri.parse("dpmer://quickverifyresult"), shadowOf(screen).getNextStartedActivity().getData());
    }

    /**
     * Looks up the running application's monitor on each call.
     */
    private static CatMonitorService cat() {
        return CatMonitorService.instance(DPApplication.instance());
    }

    /** The monitor's pending line for a Picasso compute that was not pending before. */
    private static String awaitRecord(final java.util.List<String> before) throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local variable.
        final String[] found = new String[1];
        AppStart.idleUntil(() -> {
            for (String line : cat().pendingRecords()) {
                // A line qualifies if it names the URL-encoded Picasso compute path and was absent
                // from the snapshot. The first such line wins.
                if (line.contains("\tpicasso%3A%2F%2Fcompute%2F") && !before.contains(line)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
