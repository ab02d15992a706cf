/*
 * Walks the whole purchase, building each next screen from the intent the last one started: shop
 * list, order form, cashier, pay success page and order status. The server is seeded with shops
 * 1002 and 1003 and a customer record for the demo account whose shops map holds 1002→0 and
 * 1003→2. The test expects two unopened shops and unpicks 1002, so only the demo shop is ordered.
 * The order the server records in customer.orders supplies the ids the cashier link must carry,
 * and the status page must read back its price and shop count.
 */
package com.dianping.merchant.membercard.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.cashier.MiniPayOrderActivity;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.standin.merchantapi.WeLifeOrderAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying the WeLife member-marketing package: the shop list shows the account's shops not yet
 * opened, all picked; the shops left picked go to the order form (dpmer://createwelifeorder), which
 * orders them at the server and hands the order to the cashier (dpmer://minipayorder), which finds
 * it; once it is paid, leaving the success page shows the order's status (dpmer://welifeorderstatus).
 */
@RunWith(RobolectricTestRunner.class)
public class WeLifeOrderTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void thePickedShopsAreOrderedAndPaidInTheCashier() throws Exception {
        merchant.server.state().addShop(new MerchantApiState.Shop(1002, "示例餐厅", "二店"));
        merchant.server.state().addShop(new MerchantApiState.Shop(1003, "示例餐厅", "三店"));
        WeLifeOrderAnswers.Data data = merchant.server.answers(WeLifeOrderAnswers.class);
        WeLifeOrderAnswers.Customer customer = data.customer(merchant.demo);
        customer.name = "王店长";
        customer.shops.put(1002, 0);
        customer.shops.put(1003, 2);

        WeLifeOrderShopListActivity list = Robolectric.buildActivity(WeLifeOrderShopListActivity.class).setup().get();
        ListView unopened = (ListView) list.findViewById(R.id.unOpenList);
        // A one-element array lets the lambda record the position of shop 1002; -1 means it has
        // not been found yet.
        int[] second = {-1};
        AppStart.idleUntil(() -> {
            shadowOf(unopened).populateItems();
            // The adapter stays null until the shops arrive, which is why the loop condition
            // checks it. If more than one position matched, the last one would be kept.
            for (int i = 0; unopened.getAdapter() != null && i < unopened.getAdapter().getCount(); i++) {
                second[0] = ((DPObject) unopened.getAdapter().getItem(i)).getInt("ShopId") == 1002 ? i : second[0];
            }
            return second[0] >= 0;
        });
        assertEquals(2, unopened.getAdapter().getCount());
        // All shops start picked, so this click unpicks 1002 and leaves only the demo shop. That
        // is why the form shows 1家门店 and made.shopIds holds just demo.shopId.
        shadowOf(unopened).performItemClick(second[0]);
        list.findViewById(R.id.list_bottom_button).performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://createwelifeorder"), form.getData());

        CreateWeLifeOrderActivity order = Robolectric.buildActivity(CreateWeLifeOrderActivity.class, form).setup().get();
        assertEquals("1家门店", ((TextView) order.findViewById(R.id.shop_list_textview)).getText().toString());
        assertEquals("王店长", ((TextView) order.findViewById(R.id.contact)).getText().toString());
        ((CheckBox) order.findViewById(R.id.protocol_checkbox)).setChecked(true);
        order.findViewById(R.id.confirm_button).performClick();
        AppStart.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent pay = shadowOf(order).getNextStartedActivity();
        // Only the host is checked. orderid and productcode must match the order the server has
        // just recorded.
        assertEquals("minipayorder", pay.getData().getHost());
        WeLifeOrderAnswers.Order made = customer.orders.get(0);
        assertEquals(String.valueOf(made.dealOrderId), pay.getData().getQueryParameter("orderid"));
        assertEquals(String.valueOf(WeLifeOrderAnswers.WELIFE_PRODUCT), pay.getData().getQueryParameter("productcode"));
        assertEquals(Arrays.asList(merchant.demo.shopId), made.shopIds);
        // One shop is ordered at a sumPrice of 1980, and the status page must later show the same
        // 1980.
        assertEquals("1980", made.sumPrice);
        assertEquals(MiniPayOrderActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(pay, 0).activityInfo.name);
        // The cashier's title showing the product name shows that it found the order at the
        // server.
        TextView cashier = (TextView) Robolectric.buildActivity(MiniPayOrderActivity.class, pay).setup().get().findViewById(R.id.tv_producttitle);
        AppStart.idleUntil(() -> "微生活会员营销".equals(cashier.getText().toString()));

        // once paid, the cashier opens the order's success page; leaving it shows the order's status
        WeLifeOrderPaySuccessActivity paid = Robolectric.buildActivity(WeLifeOrderPaySuccessActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(pay.getStringExtra("callbackurl")))).setup().get();
        // Leaving the success page opened from callbackurl must start the order status screen.
        paid.onBackPressed();
        Intent status = shadowOf(paid).getNextStartedActivity();
        assertEquals(WeLifeOrderStatusActiviy.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(status, 0).activityInfo.name);
        WeLifeOrderStatusActiviy shown = Robolectric.buildActivity(WeLifeOrderStatusActiviy.class, status).setup().get();
        TextView price = (TextView) shown.findViewById(R.id.price_amount_textview);
        // The status page fills in after its request. A price of 1980 and a shop count of 1 match
        // the order made above.
        AppStart.idleUntil(() -> "1980".equals(price.getText().toString()));
        assertEquals("1", ((TextView) shown.findViewById(R.id.shop_amount_textview)).getText().toString());
    }
}
