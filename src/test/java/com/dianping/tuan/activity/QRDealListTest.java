/*
 * Walks the verification entry path across two screens. SelectShopActivity lists the account's
 * shops and stores the tapped one in the app's shop configuration. QRDealListActivity, opened with
 * a scanned code, groups that code's unused coupons into deal rows and, on a tap, finishes and
 * passes the deal's first coupon on. setUp seeds ReceiptAnswers with a second shop and three
 * coupons of one code: two unused coupons of deal 41 and one used coupon of deal 42. tearDown
 * resets the shop configuration, because the picked shop outlives the activity.
 */
package com.dianping.tuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Before a coupon is verified: the shop it is verified for is picked at dpmer://selectshop from
 * the account's shops, and a scanned customer QR code opens dpmer://qrdeallist, whose deals are
 * those the code holds unused coupons of; a deal opens dpmer://quickverifyreceipt with its next
 * coupon.
 */
@RunWith(RobolectricTestRunner.class)
public class QRDealListTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private MerchantApiServer server;
    private ReceiptAnswers.Data data;

    @Before
    public void setUp() throws Exception {
        server = merchant.server;
        data = server.answers(ReceiptAnswers.class);
        MerchantApiState.Account demo = merchant.demo;
        // Adds shop 1003 to the server state so it can be listed; the account's shop list below
        // names both 1001 and 1003.
        server.state().addShop(new MerchantApiState.Shop(1003, "示例餐厅", "东店"));
        data.accountShops.put(demo.shopAccountId, Arrays.asList(1001, 1003));
        data.coupons.add(new ReceiptAnswers.Coupon("1111222233", "QR-9", "u9", 41, "双人套餐", "99", 1));
        data.coupons.add(new ReceiptAnswers.Coupon("1111222244", "QR-9", "u9", 41, "双人套餐", "99", 1));
        // Same code, a different deal, already used: it must not produce a deal row, which the
        // count of one below checks.
        ReceiptAnswers.Coupon used = new ReceiptAnswers.Coupon("5555666677", "QR-9", "u9", 42, "单人餐", "39", 1);
        used.used = true;
        data.coupons.add(used);
    }

    @After
    public void tearDown() {
        MerBaseApplication.instance().shopConfig().reset();
    }

    /**
     * Asserts through the manifest that the intent resolves to the expected screen before building
     * it, so a wrong filter fails here.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Both screens put their rows in a pull-to-refresh list under the same id, so one helper
     * serves both.
     */
    private static ListView listOf(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
    }

    @Test
    public void aShopIsPickedThenTheCodesDealOpensItsCoupon() throws Exception {
        SelectShopActivity select = open(SelectShopActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://selectshop")));
        ListView shops = listOf(select);
        AppStart.idleUntil(() -> {
            shadowOf(shops).populateItems();
            // The click on position 2 must land on shop 1003, so the test waits until there are at
            // least three rows and that row is a loaded shop.
            return shops.getAdapter().getCount() >= 3 && shops.getItemAtPosition(2) instanceof DPObject;
        });
        shadowOf(shops).performItemClick(2);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Picking a shop sets an OK result and stores the shop id in the app-wide shop
        // configuration, which tearDown resets.
        assertEquals(1003, MerBaseApplication.instance().shopConfig().shopId());

        Intent scanned = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrdeallist")).putExtra("qrcode", "QR-9");
        QRDealListActivity deals = open(QRDealListActivity.class, scanned);
        ListView list = listOf(deals);
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            // The first deal row is at position 1; the count loop below shows that no other
            // position holds a DPObject.
            return list.getItemAtPosition(1) instanceof DPObject;
        });
        // The two unused coupons of deal 41 give a TotalReceiptCount of 2; the used coupon is not
        // counted.
        assertEquals(2, ((DPObject) list.getItemAtPosition(1)).getInt("TotalReceiptCount"));
        int dealRows = 0;
        // Counts DPObject items over the whole adapter: deal 42's only coupon is used, so exactly
        // one deal row must appear.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            dealRows += list.getAdapter().getItem(i) instanceof DPObject ? 1 : 0;
        }
        assertEquals(1, dealRows);
        shadowOf(list).performItemClick(1);
        // The tap finishes the list asynchronously, so the intent it starts is read only after
        // that.
        AppStart.idleUntil(deals::isFinishing);

        Intent next = shadowOf(deals).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://quickverifyreceipt"), next.getData());
        // The first unused coupon in seeding order is the one passed on as serialno.
        assertEquals("1111222233", next.getStringExtra("serialno"));
    }
}
