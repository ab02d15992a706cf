/*
 * Robolectric checks the bank card detail screen, opened through its dpmer link, against one card
 * seeded into the server's card map. setUp builds card c77 for the demo account, with a full
 * number, a check state, two business types and the demo shop. Each test opens the link through
 * open(), which first confirms that the link resolves to this activity. One test then reads the
 * rendered card, and the other asks with a shop the card does not list and drives the retry view.
 */
package com.dianping.merchant.t.bankcard.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.BankCardAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A bank card's detail (dpmer://bankcarddetail?bankcardid=&shopid=, as the card list opens it):
 * the card as the server holds it, its number masked, its check state and businesses; a refused
 * request leaves the retry view.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardDetailTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private MerchantApiServer server;
    private BankCardAnswers.Card card;

    @Before
    public void setUp() throws Exception {
        server = merchant.server;
        // The map is keyed by card id, and the detail link's bankcardid must match one of these
        // keys.
        Map<String, BankCardAnswers.Card> cards = server.answers(BankCardAnswers.class);
        MerchantApiState.Account demo = merchant.demo;
        card = new BankCardAnswers.Card("c77", demo.shopAccountId);
        card.bankName = "招商银行";
        card.cardNumber = "6222021234567890";
        card.verifyStatus = "审核通过";
        card.bizTypes = new int[]{1, 7};
        // The shop list ties the card to shops; the refusal test relies on shop 999 being absent
        // from it.
        card.shopIds.add(demo.shopId);
        cards.put(card.cardId, card);
    }

    /**
     * Resolving the intent through the package manager first proves that the manifest routes the
     * dpmer link here, not just that the class can be built directly.
     */
    private BankCardDetailActivity open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        assertEquals(BankCardDetailActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(BankCardDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theCardShowsAsTheServerHoldsIt() throws Exception {
        BankCardDetailActivity detail = open("dpmer://bankcarddetail?bankcardid=c77&shopid=" + card.shopIds.get(0));
        LinearLayout icons = (LinearLayout) detail.findViewById(R.id.vg_icon_container);
        // The business icons arrive with the server's answer, so a non-empty icon row marks the
        // load as done before any text is read.
        AppStart.idleUntil(() -> icons.getChildCount() > 0);

        // The masking keeps the first four and the last four digits: 6222021234567890 becomes 6222
        // **** **** 7890.
        assertEquals("6222 **** **** 7890", ((TextView) detail.findViewById(R.id.item_card_num).findViewById(R.id.item_subtitle)).getText().toString());
        assertEquals("审核通过", ((TextView) detail.findViewById(R.id.tv_verify_status)).getText().toString());
        // One icon for each entry in bizTypes, here 1 and 7.
        assertEquals(2, icons.getChildCount());
    }

    @Test
    public void aShopTheCardDoesNotServeLeavesTheRetryView() throws Exception {
        // Shop 999 is not in card c77's shop list, so the server refuses and the screen shows its
        // tagged error view instead of the card.
        BankCardDetailActivity detail = open("dpmer://bankcarddetail?bankcardid=c77&shopid=999");
        View root = detail.findViewById(R.id.root_view);
        AppStart.idleUntil(() -> root.findViewWithTag("net_error_view_tag") != null);
        View retry = root.findViewWithTag("net_error_view_tag");
        retry.performClick();
        // The first load counts one hit, so two hits prove that the tap on the retry view sent the
        // detail request again.
        AppStart.idleUntil(() -> server.hits("/tuangou/app/getbankcarddetail.mp") == 2);
    }
}
