/*
 * Robolectric checks the unified settlement card list, its links to the card detail and the shop
 * picker, and how a reload handles an empty or refilled card map. Each test fills the server's
 * card map, keyed by card id, before building a screen. Cards can belong to another shop account,
 * and the list and the picker must leave those out. The reload test reuses one screen and clicks
 * its error view to fetch again after changing the map between clicks.
 */
package com.dianping.merchant.t.bankcard.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.BankCardAnswers;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.TableView;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bank cards of unified settlement: each of the account's cards with its bank, masked number and
 * check state (a card the bank returned shows so whatever its check); a card opens its detail, and the
 * shop line the shop picker (dpmer://selectbankcardshop), which offers the shops the account's cards pay.
 */
@RunWith(RobolectricTestRunner.class)
public class BankcardListTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void theAccountsCardsAreListedAndOneOpensItsDetail() throws Exception {
        // Cards are seeded before the activity is built because the list requests them as soon as
        // the screen is set up.
        Map<String, BankCardAnswers.Card> cards = merchant.server.answers(BankCardAnswers.class);
        BankCardAnswers.Card passed = new BankCardAnswers.Card("77", merchant.demo.shopAccountId);
        passed.bankName = "招商银行";
        passed.cardNumber = "6222021234567890";
        passed.verifyStatus = "审核通过";
        passed.bizTypes = new int[]{1, 7};
        cards.put(passed.cardId, passed);
        BankCardAnswers.Card returned = new BankCardAnswers.Card("78", merchant.demo.shopAccountId);
        returned.bankName = "工商银行";
        returned.cardNumber = "6212261111112222";
        returned.verifyStatus = "银行退票";
        cards.put(returned.cardId, returned);
        // Card 79 belongs to a different shop account, so it must not appear; that is why exactly
        // two rows are expected.
        cards.put("79", new BankCardAnswers.Card("79", merchant.demo.shopAccountId + 1));

        BankcardListActivity list = Robolectric.buildActivity(BankcardListActivity.class).setup().get();
        TableView table = (TableView) list.findViewById(R.id.bankcard_list);
        // Waits for at least two rows, then asserts exactly two, so a third row from the foreign
        // card would fail the test.
        AppStart.idleUntil(() -> table.getChildCount() >= 2);
        assertEquals(2, table.getChildCount());
        View first = rowOf(table, "招商银行");
        View second = rowOf(table, "工商银行");
        // The list masks more than the detail screen does: only the last four digits of
        // 6222021234567890 stay visible.
        assertEquals("**** **** **** 7890", ((TextView) first.findViewById(R.id.bankcard_number)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.bank_status_shenhetongguo).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.bank_status_yinhangtuipiao).getVisibility());
        // A card the bank returned shows the returned mark and hides the not-passed mark, whatever
        // its check state.
        assertEquals(View.GONE, second.findViewById(R.id.bank_status_weitongguo).getVisibility());

        first.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        // The detail link carries only the card id, with no shop id.
        assertEquals("dpmer://bankcarddetail?bankcardid=77", detail.getDataString());
        assertEquals(BankCardDetailActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(detail, 0).activityInfo.name);

        // Tapping the shop line starts the picker; only the resolved activity class is checked
        // here, not the link's text.
        list.findViewById(R.id.shop_options_view).performClick();
        Intent shops = shadowOf(list).getNextStartedActivity();
        assertEquals(SelectShopForBankcardActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(shops, 0).activityInfo.name);
    }

    @Test
    public void theShopPickerOffersTheShopsTheCardsPay() throws Exception {
        // Shop 1002 must exist in the server state so the picker can return its name and branch
        // for the card that pays it.
        merchant.server.state().addShop(new MerchantApiState.Shop(1002, "示例餐厅", "二店"));
        Map<String, BankCardAnswers.Card> cards = merchant.server.answers(BankCardAnswers.class);
        BankCardAnswers.Card first = new BankCardAnswers.Card("81", merchant.demo.shopAccountId);
        first.shopIds.add(1002);
        cards.put(first.cardId, first);
        // Card 82 pays the demo shop but belongs to another shop account, so the demo shop must
        // not be offered; only shop 1002, from card 81, qualifies.
        BankCardAnswers.Card other = new BankCardAnswers.Card("82", merchant.demo.shopAccountId + 1);
        other.shopIds.add(merchant.demo.shopId);
        cards.put(other.cardId, other);

        SelectShopForBankcardActivity picker = Robolectric.buildActivity(SelectShopForBankcardActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://selectbankcardshop"))).setup().get();
        ListView shops = ((PullToRefreshListView) picker.findViewById(R.id.list)).getRefreshableView();
        // populateItems lays out the Robolectric list so its adapter runs; the wait ends once the
        // first row after the headers is a data object and not a loading row.
        AppStart.idleUntil(() -> {
            shadowOf(shops).populateItems();
            return shops.getCount() > shops.getHeaderViewsCount()
                    && shops.getItemAtPosition(shops.getHeaderViewsCount()) instanceof DPObject;
        });
        DPObject shop = (DPObject) shops.getItemAtPosition(shops.getHeaderViewsCount());
        assertEquals(1002, shop.getInt("ShopId"));
        assertEquals("二店", shop.getString("BranchName"));
        // Counts only the DPObject items in the adapter, skipping headers and any loading or
        // footer rows, so exactly one shop must come back.
        int listed = 0;
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            listed += shops.getAdapter().getItem(i) instanceof DPObject ? 1 : 0;
        }
        assertEquals(1, listed);
    }

    @Test
    public void aReloadWithNoCardsEmptiesTheTableAndOneWithCardsHidesTheNotice() throws Exception {
        Map<String, BankCardAnswers.Card> cards = merchant.server.answers(BankCardAnswers.class);
        BankCardAnswers.Card card = new BankCardAnswers.Card("77", merchant.demo.shopAccountId);
        card.bankName = "招商银行";
        card.cardNumber = "6222021234567890";
        cards.put(card.cardId, card);

        BankcardListActivity list = Robolectric.buildActivity(BankcardListActivity.class).setup().get();
        TableView table = (TableView) list.findViewById(R.id.bankcard_list);
        View noCard = list.findViewById(R.id.shop_error);
        AppStart.idleUntil(() -> table.getChildCount() == 1);
        // Emptying the map before the click makes the next load return no cards.
        cards.clear();
        // The error view doubles as the reload trigger here; clicking it fetches the card list
        // again.
        list.findViewById(R.id.error).performClick();
        AppStart.idleUntil(() -> noCard.getVisibility() == View.VISIBLE);
        assertEquals(0, table.getChildCount());

        // The same card object goes back into the map, so the second reload should restore one
        // row.
        cards.put(card.cardId, card);
        list.findViewById(R.id.error).performClick();
        AppStart.idleUntil(() -> table.getChildCount() == 1);
        // With cards again, the empty-state notice must be hidden, not just pushed below the
        // table.
        assertEquals(View.GONE, noCard.getVisibility());
    }

    /**
     * Finds a row by its bank name, so the assertions do not depend on the order in which the
     * server returns cards.
     */
    private static View rowOf(TableView table, String bank) {
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.bankcard_name);
            if (name != null && bank.equals(name.getText().toString())) {
                return row;
            }
        }
        // Fails the test with the bank name when no row matches, instead of returning null.
        throw new AssertionError("no row of " + bank);
    }
}
