/*
 * Tests the pay SDK's cashier against PayServer with order MT1 for 30, pay token PT1, for the demo
 * shop account. The cashier is opened either through MTPayManager.pay, which starts it for a
 * result from a merchant activity, or through openWith, which opens it by its meituanpayment
 * address. Results are passed back by hand: each screen the cashier starts is built from the
 * started intent or answered with receiveResult. The cashier's own result goes to
 * MTPayManager.onActivityResult, which calls the listener.
 */
package com.meituan.android.cashier.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.pay.PayServer;
import com.dianping.pay.MTPayManager;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PayAnswers;
import com.google.gson.Gson;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cashier.R;
import com.meituan.android.cashier.fragment.MTCBankListFragment;
import com.meituan.android.cashier.fragment.MTCBanksFragment;
import com.meituan.android.cashier.fragment.MTCCardNumberFragment;
import com.meituan.android.cashier.fragment.MTCashTicketSelectFragment;
import com.meituan.android.cashier.fragment.MTCashierFragment;
import com.meituan.android.cashier.model.bean.BankCard;
import com.meituan.android.cashier.model.bean.Cashier;
import com.meituan.android.cashier.model.bean.PayResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay SDK's cashier as the app opens it (MTPayManager.pay with the order's trade number and
 * pay token): it asks the pay server for the order, which knows the account by the pay SDK's user
 * token (the signed-in merchant's), shows it and pays it with the pay type picked.
 */
@RunWith(RobolectricTestRunner.class)
public class MTCashierActivityTest {

    private PayServer stage;
    private MerchantApiServer server;
    private PayAnswers.Pay pay;
    /**
     * A one-element array so the anonymous listener can store the last result it heard; it stays
     * null until a callback runs.
     */
    private final String[] heard = new String[1];

    /**
     * Records the result as paid, "failed <code>" or "cancel <code>", so tests can compare it with
     * the manager's error code constants.
     */
    private final MTPayManager.MTPayResultListener listener = new MTPayManager.MTPayResultListener() {
        @Override
        public void onPaySuccess(int errorCode, String errorMsg) {
            heard[0] = "paid";
        }

        @Override
        public void onPayFailed(int errorCode, String errorMsg) {
            heard[0] = "failed " + errorCode;
        }

        @Override
        public void onUserCancel(int errorCode, String errorMsg) {
            heard[0] = "cancel " + errorCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        stage = new PayServer();
        server = stage.server;
        pay = stage.pay;
        // Each test starts with MT1 for 30 under pay token PT1, the token that every pay call and
        // the cashier address use.
        PayAnswers.Order order = pay.addOrder(new PayAnswers.Order("MT1", 1, stage.demo.shopAccountId, 30));
        order.payToken = "PT1";
    }

    @After
    public void tearDown() throws Exception {
        // MTPayManager.instance() is shared across tests, so it is cleared before the stage
        // closes.
        MTPayManager.instance().clear();
        stage.close();
    }

    @Test
    public void cashierPaysFromTheBalanceWithThePasswordAndThePayerHearsPaid() throws Exception {
        // A balance of 50 against the order's 30 leaves 20 after payment, as checked below.
        pay.setBalance(stage.demo.shopAccountId, 50);
        pay.setPayPassword(stage.demo.shopAccountId, "135790");
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        MTPayManager.instance().pay("MT1", "PT1", merchant, listener);
        // Its request code is kept so the cashier's result can be handed back to the manager at
        // the end.
        ShadowActivity.IntentForResult opened = shadowOf(merchant).getNextStartedActivityForResult();
        assertEquals(MTCashierActivity.class.getName(), opened.intent.getComponent().getClassName());
        shadowOf(merchant).clearNextStartedActivities();

        ActivityController<MTCashierActivity> controller = Robolectric.buildActivity(MTCashierActivity.class, opened.intent).setup();
        MTCashierActivity cashier = controller.get();
        // The need-more view exists only once the order has loaded from the server.
        AppStart.idleUntil(() -> cashier.findViewById(R.id.txt_cashier_need_more) != null);
        // Nothing is deducted yet, so the full ¥30 is due.
        assertEquals("¥30", ((TextView) cashier.findViewById(R.id.txt_cashier_need_more)).getText().toString());
        cashier.findViewById(R.id.layout_cashier_meituan_credit).performClick();
        cashier.findViewById(R.id.btn_cashier_pay_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idleUntil(() -> shadowOf(cashier).peekNextStartedActivityForResult() != null);
        Intent ask = shadowOf(cashier).getNextStartedActivityForResult().intent;
        assertEquals(MTCPasswordVerifyActivity.class.getName(), ask.getComponent().getClassName());
        // Answers the password page with the password set for the account; the cashier then sends
        // the payment.
        shadowOf(cashier).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("password", "135790"));

        AppStart.idleUntil(() -> shadowOf(cashier).peekNextStartedActivityForResult() != null);
        // After paying, the cashier starts one more screen for a result, which is answered with
        // pay_result 1.
        Intent host = shadowOf(cashier).getNextStartedActivityForResult().intent;
        assertTrue(pay.orders.get("MT1").paid);
        assertEquals(20, pay.balance(stage.demo.shopAccountId), 0.001);
        // pay_result 1 makes the cashier finish with its own result.
        shadowOf(cashier).receiveResult(host, Activity.RESULT_OK, new Intent().putExtra("pay_result", 1));
        assertTrue(cashier.isFinishing());
        // Passes the cashier's result on under the original request code, which is how the
        // listener hears paid.
        MTPayManager.instance().onActivityResult(opened.requestCode, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        assertEquals("paid", heard[0]);
    }

    @Test
    public void orderAskingForTheTextedCodeIsHandedOverOnceTheCodeIsTyped() throws Exception {
        // smsCheck makes the server ask for a texted code before the payment goes on.
        pay.orders.get("MT1").smsCheck = true;
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        MTPayManager.instance().pay("MT1", "PT1", merchant, listener);
        MTCashierActivity cashier = Robolectric.buildActivity(MTCashierActivity.class,
                shadowOf(merchant).getNextStartedActivityForResult().intent).setup().get();
        AppStart.idleUntil(() -> cashier.findViewById(R.id.txt_cashier_need_more) != null);
        cashier.findViewById(R.id.btn_cashier_pay_confirm).performClick();
        AppStart.idleUntil(() -> shadowOf(cashier).peekNextStartedActivityForResult() != null);
        Intent ask = shadowOf(cashier).getNextStartedActivityForResult().intent;
        assertEquals(MTCSMSVerifyActivity.class.getName(), ask.getComponent().getClassName());

        MTCSMSVerifyActivity code = Robolectric.buildActivity(MTCSMSVerifyActivity.class, ask).setup().get();
        ((TextView) code.findViewById(R.id.edit_cashier_verify_code)).setText(server.state().smsCode(stage.demo.phoneNo));
        code.findViewById(R.id.btn_cashier_submit).performClick();
        // The code page's own result is handed to the cashier, as the system would hand it.
        shadowOf(cashier).receiveResult(ask, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());

        AppStart.idleUntil(() -> "alipaywap".equals(pay.orders.get("MT1").pendingTool));
        // Exactly two directpay requests reached the server over the whole flow, and the order is
        // still unpaid.
        assertEquals(2, server.hits("/cashier/directpay"));
        assertFalse(pay.orders.get("MT1").paid);
    }

    @Test
    public void cashierForAPaidOrderShowsTheRefusalAndThePayerHearsItCancelled() throws Exception {
        // An order already marked paid makes the server refuse it.
        pay.orders.get("MT1").paid = true;
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        MTPayManager.instance().pay("MT1", "PT1", merchant, listener);
        ShadowActivity.IntentForResult opened = shadowOf(merchant).getNextStartedActivityForResult();
        shadowOf(merchant).clearNextStartedActivities();
        ActivityController<MTCashierActivity> cashier = Robolectric.buildActivity(MTCashierActivity.class, opened.intent).setup();
        // ProgressDialog extends AlertDialog, so the loading dialog is ruled out in order to wait
        // for the refusal itself.
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该订单已支付", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idleUntil(() -> shadowOf(cashier.get()).peekNextStartedActivity() != null);
        // After the dialog the cashier starts an intent; feeding that intent back through
        // newIntent is what leads it to finish.
        cashier.newIntent(shadowOf(cashier.get()).getNextStartedActivity());
        assertTrue(cashier.get().isFinishing());
        ShadowActivity shadow = shadowOf(cashier.get());
        MTPayManager.instance().onActivityResult(opened.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        // The refusal of a paid order reaches the payer as a user cancel, not a failure.
        assertEquals("cancel " + MTPayManager.PAYRESULT_ERRORCODE_USERCANCEL, heard[0]);
    }

    @Test
    public void cashierAsksForWhatCreditAndThePayTypesBestDiscountLeave() throws Exception {
        // openWith replaces the server's answer with this JSON: credit 20, ticked, and one
        // selected pay type with two discounts.
        MTCashierActivity cashier = openWith("{\"tradeno\":\"MT1\",\"total_fee\":50,\"subject\":\"午餐\","
                + "\"credit_info\":{\"credit\":20,\"display\":true,\"checkbox_status\":1},"
                + "\"pay_info\":[{\"pay_type\":\"alipaywap\",\"name\":\"支付宝\",\"amount\":100,\"selected\":true,"
                + "\"discounts\":[{\"id\":7,\"type\":1,\"discount\":5,\"threshold\":10},"
                + "{\"id\":8,\"type\":2,\"discount\":0.9,\"threshold\":40}]}]}");
        TextView needMore = (TextView) cashier.findViewById(R.id.txt_cashier_need_more);
        // 50 less the ticked credit 20 leaves 30: 5 off applies, 10% off only from 40.
        assertEquals("¥25", needMore.getText().toString());

        // Tapping the credit row unticks it, as the checkbox assertion below confirms.
        cashier.findViewById(R.id.layout_cashier_meituan_credit).performClick();
        // Without the credit 50 is due, and 5 off is taken from it.
        assertEquals("¥45", needMore.getText().toString());
        assertFalse(((CheckBox) cashier.findViewById(R.id.ckb_cashier_use_credit)).isChecked());
    }

    @Test
    public void eachPayTypeSentIsListedAndTheNewCardPickedOpensTheCardNumberPageForTheOrder() throws Exception {
        // null keeps the server's own answer for MT1.
        MTCashierActivity cashier = openWith(null);
        ViewGroup rows = (ViewGroup) cashier.findViewById(R.id.layout_cashier_pay_type);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.txt_cashier_pay_name);
            // Only rows whose name is shown add to the string, so hidden rows leave no trace in
            // it.
            shown.append(name.isShown() ? name.getText() + ";" : "");
        }
        assertEquals("支付宝;微信支付;银行卡支付;", shown.toString());
        // Taps the third row, which is the bank card row in this answer.
        rows.getChildAt(2).performClick();
        cashier.findViewById(R.id.btn_cashier_pay_confirm).performClick();
        // The card number page first makes one cardbinpageinfo request.
        AppStart.idleUntil(() -> server.hits("/cashier/cardbinpageinfo") == 1);
        assertTrue(cashier.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MTCCardNumberFragment);
    }

    @Test
    public void scannedCardIsCheckedThenPaysTheOrder() throws Exception {
        MTCashierActivity cashier = openWith("{\"tradeno\":\"MT1\",\"total_fee\":30,"
                + "\"pay_info\":[{\"pay_type\":\"cardpay\",\"name\":\"银行卡支付\",\"amount\":100,\"selected\":true}]}");
        cashier.findViewById(R.id.btn_cashier_pay_confirm).performClick();
        AppStart.idleUntil(() -> cashier.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MTCCardNumberFragment);
        // cardNum and photo are the extras a camera scan returns; the number keeps its spaces.
        Intent scanned = new Intent().putExtra("cardNum", "6222 0202 0011 2233")
                .putExtra("photo", Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        // Delivers the scan straight to the card number fragment under its REQUEST_FOR_CAMERA
        // code.
        cashier.getSupportFragmentManager().findFragmentById(R.id.content)
                .onActivityResult(MTCCardNumberFragment.REQUEST_FOR_CAMERA, Activity.RESULT_OK, scanned);
        // next_button appears once the scanned number has been checked.
        AppStart.idleUntil(() -> cashier.findViewById(R.id.next_button) != null);

        assertEquals("6222 0202 0011 2233", ((TextView) ((ViewGroup) cashier.findViewById(R.id.card_num_layout))
                .getChildAt(0)).getText().toString());
        cashier.findViewById(R.id.next_button).performClick();
        // Next sends one directpay request, and the order stays unpaid.
        AppStart.idleUntil(() -> server.hits("/cashier/directpay") == 1);
        assertFalse(pay.orders.get("MT1").paid);
    }

    @Test
    public void ticketPickedInThePickerLowersWhatIsDue() throws Exception {
        // Two cash tickets for the demo account; the picker lists both, and the second one takes
        // 10 off.
        pay.addCashTicket(stage.demo.shopAccountId, 11, 5);
        pay.addCashTicket(stage.demo.shopAccountId, 12, 10);
        // cash_ticket_count 2 together with use_cash_ticket true makes the cashier show the ticket
        // row and its count.
        MTCashierActivity cashier = openWith("{\"tradeno\":\"MT1\",\"total_fee\":30,\"cash_ticket_count\":2,"
                + "\"pay_info\":[{\"pay_type\":\"alipaywap\",\"name\":\"支付宝\",\"amount\":100,\"selected\":true,"
                + "\"use_cash_ticket\":true}]}");
        assertEquals("2张可用", ((TextView) cashier.findViewById(R.id.txt_cashier_coupons_count)).getText().toString());
        cashier.findViewById(R.id.layout_cashier_coupons).performClick();
        MTCashTicketSelcetActivity picker = Robolectric.buildActivity(MTCashTicketSelcetActivity.class,
                shadowOf(cashier).getNextStartedActivityForResult().intent).setup().get();
        MTCashTicketSelectFragment list = (MTCashTicketSelectFragment) picker.getContentFragment();
        // Waits until the picker's list has loaded both tickets.
        AppStart.idleUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
        // Picks position 1, the second ticket.
        list.onListItemClick(list.getListView(), null, 1, 1);
        assertEquals("已抵用10元", ((TextView) picker.findViewById(R.id.cash_ticket_select_price)).getText().toString());
        picker.findViewById(R.id.cash_ticket_select_button).performClick();

        assertTrue(picker.isFinishing());
        // The picker's result goes to the cashier fragment under
        // ARG_CASH_TICKET_SELECT_RESULT_CODE.
        cashier.getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(
                MTCashierFragment.ARG_CASH_TICKET_SELECT_RESULT_CODE, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("抵用券 -10", ((TextView) cashier.findViewById(R.id.txt_cashier_coupons_value)).getText().toString());
        // 30 less the 10 ticket leaves ¥20.
        assertEquals("¥20", ((TextView) cashier.findViewById(R.id.txt_cashier_need_more)).getText().toString());
    }

    @Test
    public void bankPickedFromTheOrdersBanksPaysTheOrderThere() throws Exception {
        MTCashierActivity cashier = openWith("{\"tradeno\":\"MT1\",\"total_fee\":30,"
                + "\"pay_info\":[{\"pay_type\":\"bankpay\",\"name\":\"银行卡\",\"amount\":100,\"selected\":true}]}");
        cashier.findViewById(R.id.btn_cashier_pay_confirm).performClick();
        // Waits both for the bank list request and for the banks page to take over the content
        // area.
        AppStart.idleUntil(() -> server.hits("/cashier/banklist") == 1
                && cashier.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MTCBanksFragment);
        MTCBanksFragment banks = (MTCBanksFragment) cashier.getSupportFragmentManager().findFragmentById(R.id.content);
        // The list is a child fragment, and its list view exists only after it has been created.
        AppStart.idleUntil(() -> !banks.getChildFragmentManager().getFragments().isEmpty()
                && ((MTCBankListFragment) banks.getChildFragmentManager().getFragments().get(0)).getListView() != null);
        MTCBankListFragment list = (MTCBankListFragment) banks.getChildFragmentManager().getFragments().get(0);
        // The adapter mixes header strings with BankCard rows, so the first BankCard is searched
        // for; the loop expects at least one to exist.
        int row = 0;
        while (!(list.getListAdapter().getItem(row) instanceof BankCard)) {
            row++;
        }
        BankCard bank = (BankCard) list.getListAdapter().getItem(row);
        assertEquals("bankpay", bank.getPayType());
        // Picking the bank pays with that bank's pay type: one directpay, after which the order is
        // pending on bankpay.
        list.onListItemClick(list.getListView(), null, row, row);
        AppStart.idleUntil(() -> server.hits("/cashier/directpay") == 1);
        AppStart.idleUntil(() -> "bankpay".equals(pay.orders.get("MT1").pendingTool));
        assertFalse(pay.orders.get("MT1").paid);
    }

    @Test
    public void banksWithAnEmptyInitialAreListedAndEachLetterHasOneHeader() throws Exception {
        MTCashierActivity cashier = openWith(null);
        // Five banks, two of them with an empty initial, parsed from the server's JSON form.
        BankCard[] banks = new Gson().fromJson("[{\"name\":\"工商银行\",\"character\":\"G\"},{\"name\":\"城商银行\",\"character\":\"\"},"
                + "{\"name\":\"农业银行\",\"character\":\"N\"},{\"name\":\"村镇银行\",\"character\":\"\"},"
                + "{\"name\":\"光大银行\",\"character\":\"G\"}]", BankCard[].class);
        MTCBankListFragment list = MTCBankListFragment.newInstance(new ArrayList<>(Arrays.asList(banks)), 30);
        // commitNow attaches the list synchronously, so its adapter can be read right away.
        cashier.getSupportFragmentManager().beginTransaction().replace(R.id.content, list).commitNow();
        List<Object> headers = new ArrayList<>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            if (list.getListAdapter().getItem(i) instanceof String) {
                headers.add(list.getListAdapter().getItem(i));
            }
        }
        // 热门银行 comes first, then one header per distinct non-empty initial in order: G once for
        // both G banks, then N. Empty initials get no header of their own.
        assertEquals(Arrays.asList("热门银行", "G", "N"), headers);
        // 8 is 3 headers plus 5 banks, so every bank is listed once, including both with an empty
        // initial.
        assertEquals(8, list.getListAdapter().getCount());
    }

    @Test
    public void weChatPayIsNotHandedOverWithoutWeChatInstalled() throws Exception {
        MTCashierActivity cashier = openWith("{\"tradeno\":\"MT1\",\"total_fee\":30,"
                + "\"pay_info\":[{\"pay_type\":\"wxpay\",\"name\":\"微信支付\",\"amount\":100,\"selected\":true}]}");
        cashier.findViewById(R.id.btn_cashier_pay_confirm).performClick();
        // The toast follows the server's reply, so the test waits for it.
        AppStart.idleUntil(() -> "您还未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The order was sent for wxpay, yet the cashier stays open and nothing is paid.
        assertEquals("wxpay", pay.orders.get("MT1").pendingTool);
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(cashier.isFinishing());
        assertFalse(pay.orders.get("MT1").paid);
    }

    /** The cashier for order MT1, shown first with the pay server's answer, then with this one (if any). */
    private static MTCashierActivity openWith(String answer) throws Exception {
        // Opens by the meituanpayment cashier address carrying MT1 and PT1.
        Intent intent = new Intent(DPApplication.instance(), MTCashierActivity.class)
                .setData(Uri.parse("meituanpayment://cashier?trade_number=MT1&pay_token=PT1"));
        MTCashierActivity cashier = Robolectric.buildActivity(MTCashierActivity.class, intent).setup().get();
        // Waits for the server's answer first, so that its later arrival cannot overwrite a given
        // answer.
        AppStart.idleUntil(() -> cashier.findViewById(R.id.txt_cashier_need_more) != null);
        if (answer != null) {
            // The given JSON is applied as the order answer under request code 0.
            cashier.onRequestSucc(0, new Gson().fromJson(answer, Cashier.class));
        }
        // Runs the main-thread work the new answer posts, so the views show it before the test
        // reads them.
        ShadowLooper.idleMainLooper();
        return cashier;
    }

    @Test
    public void payWithoutAPayTokenFailsWithoutOpeningTheCashier() {
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty pay token.
        MTPayManager.instance().pay("MT1", "", merchant, listener);
        // No cashier is started, and the listener has already heard a parameter error without any
        // waiting.
        assertNull(shadowOf(merchant).getNextStartedActivity());
        assertEquals("failed " + MTPayManager.PAYRESULT_ERRORCODE_PARAMERROR, heard[0]);
    }
}
