package com.dianping.tuan.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.printer.PairedPrinter;
import com.dianping.printer.PrintManager;
import com.dianping.printer.common.BluetoothPrinter;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.utils.PrintSettings;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * dpmer://quickverifyreceipt, as the deal list of a scanned code opens it: the count of coupons is
 * chosen, confirmed in the server's dialog and verified at the server, then the result screen lists
 * them; while printing is on, the verified coupons' receipt prints on the chosen Bluetooth printer.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickVerifyReceiptTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private ReceiptAnswers.Data data;
    private boolean printing;

    @Before
    public void setUp() throws Exception {
        printing = PrintSettings.hasPrintPermission();
        // the app keeps the last printer paired: a test that reads no printer prints nothing
        PrintSettings.setPrintPermission(DPApplication.instance(), false);
        MerchantApiServer server = merchant.server;
        data = server.answers(ReceiptAnswers.class);
        for (String code : Arrays.asList("1111222233", "1111222244", "1111222255")) {
            data.coupons.add(new ReceiptAnswers.Coupon(code, "QR-9", "u9", 41, "双人套餐", "99", 1));
        }
    }

    @After
    public void tearDown() throws Exception {
        PrintSettings.setPrintPermission(DPApplication.instance(), printing);
        BluetoothUtils.setSelectedDevice(null);
    }

    /** The deal list's intent for the code's deal, as its tap makes it. */
    private Intent fromDealList() throws Exception {
        QRDealListActivity deals = Robolectric.buildActivity(QRDealListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrdeallist")).putExtra("qrcode", "QR-9")).setup().get();
        ListView list = ((PullToRefreshListView) deals.findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getItemAtPosition(1) instanceof DPObject;
        });
        shadowOf(list).performItemClick(1);
        AppStart.idleUntil(deals::isFinishing);
        Intent next = shadowOf(deals).getNextStartedActivity();
        assertEquals(QuickVerifyReceiptActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        return next;
    }

    /** Agrees to the server's confirmation, the dialog its Picasso script lays out. */
    static void confirm() throws InterruptedException {
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
    }

    @Test
    public void theChosenCountOfCouponsIsVerified() throws Exception {
        QuickVerifyReceiptActivity screen = Robolectric.buildActivity(QuickVerifyReceiptActivity.class, fromDealList()).setup().get();
        screen.findViewById(R.id.add).performClick();
        assertEquals("2", screen.countEditText.getText().toString());
        screen.findViewById(R.id.consume).performClick();
        confirm();
        AppStart.idleUntil(screen::isFinishing);

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://quickverifyresult"), result.getData());
        DPObject response = result.getParcelableExtra("superverifyresponse");
        assertArrayEquals(new String[]{"1111222233", "1111222244"}, response.getStringArray("SuccessSerialNumberList"));
        assertEquals("198", response.getString("totalAmount"));
        assertTrue(data.coupons.get(1).used);
        assertFalse(data.coupons.get(2).used);
    }

    @Test
    public void withNoPrinterPairedTheReceiptIsReportedUnprinted() throws Exception {
        PrintSettings.setPrintPermission(DPApplication.instance(), true);
        QuickVerifyReceiptActivity screen = Robolectric.buildActivity(QuickVerifyReceiptActivity.class, fromDealList()).setup().get();
        screen.findViewById(R.id.consume).performClick();
        confirm();

        // (an earlier test's job may still end with its own "打印成功" first)
        AppStart.idleUntil(() -> "打印失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void verifiedCouponsPrintTheirReceipt() throws Exception {
        BluetoothUtils.setSelectedDevice(PairedPrinter.pair("00:11:22:33:44:66"));
        PrintSettings.setPrintPermission(DPApplication.instance(), true);
        QuickVerifyReceiptActivity screen = Robolectric.buildActivity(QuickVerifyReceiptActivity.class, fromDealList()).setup().get();
        screen.findViewById(R.id.add).performClick();
        // the app's one printer holds the socket of its last job until that job ends: this receipt's is the one opened after the tap
        Field socket = BluetoothPrinter.class.getDeclaredField("socket");
        socket.setAccessible(true);
        Object earlier = socket.get(PrintManager.getPrinter());
        screen.findViewById(R.id.consume).performClick();
        confirm();

        String receipt = PairedPrinter.printed(() -> {
            try {
                Object now = socket.get(PrintManager.getPrinter());
                return now == earlier ? null : (android.bluetooth.BluetoothSocket) now;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, "1111222244");
        assertTrue(receipt, receipt.contains("套餐名：双人套餐") && receipt.contains("验证张数：2张") && receipt.contains("1111222233"));
    }
}
