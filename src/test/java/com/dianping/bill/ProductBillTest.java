/*
 * Drives one product's bill screen end to end under Robolectric. It seeds the merchant rule's
 * server answers with one customer, a product summary, two settle shops and a pay plan, then opens
 * the payment address and checks the header and the first pay-plan row. It follows the bank line
 * into the card screen, and the shop line into the picker, whose result it hands back so the
 * header switches shops. Each intent is read off the bill's shadow right after its click, so the
 * clicks and reads must stay in this order.
 */
package com.dianping.bill;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.widget.BasicSingleItem;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.home.BankCardInfoActivity;
import com.dianping.standin.merchantapi.BillAnswers;
import com.dianping.standin.merchantapi.PayPlanAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One product's bill (dpmer://payment, as the finance home's revenue tab opens it): the first shop
 * the product settles to shows its balances, bank card (its line opens the card,
 * dpmer://billbankcardinfo) and pay plans; its shop line opens the shop picker
 * (dpmer://billshopselect), and the shop picked there is shown instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductBillTest {

    /**
     * Supplies the signed-in merchant, its demo ids and the server whose answer sets the test
     * edits. All seeding has to happen before the activity is built.
     */
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /** A text of the bill's header, which is its list's first row. */
    private static String text(Activity screen, int id) {
        // The header views sit inside the list as its first row, so the shadow must lay out the
        // rows before findViewById can reach them. This is done on every read so that rows added
        // since the last read are also laid out.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        shadowOf(list).populateItems();
        TextView view = (TextView) list.findViewById(id);
        // An empty string instead of a failure lets idleUntil keep polling this helper until the
        // header appears.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void aProductsBillShowsTheShopPickedForIt() throws Exception {
        // Customer 77 is attached to the demo shop account so that the costomer_id extra sent
        // below finds it.
        BillAnswers.Data data = merchant.server.answers(BillAnswers.class);
        data.addCustomer(merchant.demo.shopAccountId, 77, "示例餐饮公司");
        // The summary's product code 1 matches product_code in the intent, and its last field is
        // what the header shows as the next payment.
        data.summaries.get(77).add(new BillAnswers.Summary(1, "团购", "1,234.50", "自动结算", "T+1", "2026-12-17"));
        // The first shop carries account "acc-1", the same account the pay plan below names. Its
        // plans map points key 501 at that plan.
        BillAnswers.SettleShop first = new BillAnswers.SettleShop(merchant.demo.shopId, "示例店", "acc-1");
        first.balance = "1234.5";
        first.bankName = "工商银行";
        first.bankNumber = "6222000011112222";
        first.bankAccountName = "张三";
        first.plans.put(501, "12.01-12.07");
        BillAnswers.SettleShop second = new BillAnswers.SettleShop(merchant.demo.shopId + 1, "示例二店", "acc-2");
        // The second shop gets only a balance and no bank fields, which is why the header reports
        // an unbound card after the switch.
        second.balance = "88";
        // The first shop is shown first, so the order of these two adds decides which shop the
        // bill opens on.
        BillAnswers.settleShops(data, 77, 1).add(first);
        BillAnswers.settleShops(data, 77, 1).add(second);
        Map<Integer, PayPlanAnswers.PayPlan> plans = merchant.server.answers(PayPlanAnswers.class);
        PayPlanAnswers.PayPlan plan = new PayPlanAnswers.PayPlan("acc-1", "820.00", "张三", "6222000011112222", "工商银行",
                "2026-12-09", "已提交|2026-12-08 10:00", "已打款|2026-12-09 10:00");
        // The plan has two status entries, and with stepReached 2 the row's PayStatusStr checked
        // below is the second entry's text before '|'.
        plan.stepReached = 2;
        plans.put(501, plan);

        // These extras select customer 77 and product code 1, both seeded above.
        Intent payment = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://payment"))
                .putExtra("product_code", 1).putExtra("costomer_id", 77).putExtra("product_name", "团购");
        assertEquals(RevenueActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(payment, 0).activityInfo.name);
        RevenueActivity bill = Robolectric.buildActivity(RevenueActivity.class, payment).setup().get();
        // The bill loads asynchronously, so the test waits for the first shop's name before
        // reading the other header texts.
        AppStart.idleUntil(() -> "示例店".equals(text(bill, R.id.header_account)));
        // The raw balance 1234.5 is shown with grouping and two decimals, in the same way that 88
        // later shows as 88.00.
        assertEquals("1,234.50", text(bill, R.id.header_account_balance));
        assertEquals("收款人 张三", text(bill, R.id.header_bank_info));
        assertEquals("2026-12-17", text(bill, R.id.header_next_payment));
        ListView list = ((PullToRefreshListView) bill.findViewById(R.id.list)).getRefreshableView();
        // Data rows start after the header rows, so this is the index of the first pay-plan row.
        int row = list.getHeaderViewsCount();
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            // Waits until that position holds a DPObject, meaning a record built from the pay-plan
            // answer rather than any other kind of item.
            return list.getCount() > row && list.getItemAtPosition(row) instanceof DPObject;
        });
        DPObject record = (DPObject) list.getItemAtPosition(row);
        assertEquals("820.00", record.getString("AmountStr"));
        assertEquals("已打款", record.getString("PayStatusStr"));

        // Robolectric only records started activities, so the card screen is built by hand from
        // the recorded intent.
        bill.findViewById(R.id.header_rl_bank).performClick();
        Intent card = shadowOf(bill).getNextStartedActivity();
        assertEquals(BankCardInfoActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(card, 0).activityInfo.name);
        BankCardInfoActivity info = Robolectric.buildActivity(BankCardInfoActivity.class, card).setup().get();
        assertEquals("工商银行", ((BasicSingleItem) info.findViewById(R.id.item_bank_name)).getSubTitle().toString());
        assertEquals("6222000011112222", ((BasicSingleItem) info.findViewById(R.id.item_card_num)).getSubTitle().toString());

        // The shop line starts the picker for a result. The request intent is kept so it can be
        // passed back with the answer.
        bill.findViewById(R.id.header_rl_account).performClick();
        Intent pick = shadowOf(bill).getNextStartedActivityForResult().intent;
        assertEquals(BillShopSelectActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(pick, 0).activityInfo.name);
        // The picker is built from a copy of the request intent.
        BillShopSelectActivity picker = Robolectric.buildActivity(BillShopSelectActivity.class, new Intent(pick)).setup().get();
        ListView shops = ((PullToRefreshListView) picker.findViewById(R.id.list)).getRefreshableView();
        // A one-slot array, because the lambda can only capture effectively final locals. The
        // value -1 means no match yet.
        int[] at = {-1};
        AppStart.idleUntil(() -> {
            shadowOf(shops).populateItems();
            for (int i = 0; i < shops.getCount(); i++) {
                Object item = shops.getItemAtPosition(i);
                // Scans every row and keeps the index of the last match, skipping any row that is
                // not a DPObject.
                at[0] = item instanceof DPObject && "示例二店".equals(((DPObject) item).getString("SettleShopName")) ? i : at[0];
            }
            return at[0] >= 0;
        });
        shadowOf(shops).performItemClick(at[0]);
        // Picking a shop finishes the picker with its result set.
        assertTrue(picker.isFinishing());

        // Results are not delivered between activities built separately, so the picker's result
        // intent is fed to the bill by hand.
        shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The header reloads asynchronously, so the test waits for the second shop's balance, 88
        // shown as "88.00".
        AppStart.idleUntil(() -> "88.00".equals(text(bill, R.id.header_account_balance)));
        assertEquals("示例二店", text(bill, R.id.header_account));
        // No bank fields were set on the second shop, so the header shows the unbound-card text.
        assertEquals("未绑定银行卡", text(bill, R.id.header_bank_info));
    }
}
