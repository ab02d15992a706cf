/*
 * Drives the small-order cashier page against a local MerchantApiServer. setUp signs the demo
 * account in and adds order 5001, worth 100 with a discount of 10. open() starts the page from its
 * dpmer URL and waits for its cashier data. Each test then picks a pay tool, presses pay and
 * checks both the screen and the order and balance kept by PayAnswers. The page's requests change
 * the same PayAnswers object the assertions read. tearDown signs out and switches the app's
 * network mocking off before stopping the server.
 */
package com.dianping.cashier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.PayAnswers;
import com.dianping.standin.umpay.UmpayPayActivity;
import com.dianping.widget.BasicSingleItem;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The small-order cashier (dpmer://minipayorder), opened as the member-card SMS recharge opens it:
 * the order's amount, the balance and the pay tools; a payment out of the balance asks for the code
 * texted to the account's phone, and a payment handed to an app that is not installed stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniPayOrderActivityTest {

    private MerchantApiServer server;
    private PayAnswers.Pay pay;
    private MerchantApiState.Account demo;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        // The PayAnswers handler the server answers pay requests with; tests seed orders and
        // balances through it and read the results back from it.
        pay = server.answers(PayAnswers.class);
        server.start().useAsAppMockServer();
        demo = server.state().findAccount("demo");
        // Signs in as demo with a session the server's own state opened, so the page's requests
        // carry an Edper the server knows.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
        // 5001 and 12 match the orderid and productcode that open() puts in the URL; the amount
        // 100 less discountAmount 10 is the ¥ 90 checked below.
        PayAnswers.Order order = pay.addOrder(new PayAnswers.Order("5001", 12, demo.shopAccountId, 100));
        order.title = "短信充值 1000条";
        order.discountAmount = 10;
    }

    /**
     * Undoes setUp in reverse: sign out first, then turn the interceptor and debug flag off, and
     * stop the server last.
     */
    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    private MiniPayOrderActivity open() throws InterruptedException {
        // The callback URLs are what the page should start after a payment; the first test checks
        // the success one.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("dpmer://minipayorder?orderid=%d&productcode=%d&callbackurl=%s&callbackfailurl=%s",
                5001, 12, "dpmer://welifeorderpaysuccess?flag=1", "dpmer://welifeorderpayfail?flag=1")));
        // Resolves the URL through the package manager first, so a broken intent filter fails here
        // rather than being bypassed by building the activity class directly.
        assertEquals(MiniPayOrderActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        MiniPayOrderActivity page = Robolectric.buildActivity(MiniPayOrderActivity.class, intent).setup().get();
        // Returns only once dpPayCashier is non-null, so callers see the page with its order and
        // pay tools filled in.
        AppStart.idleUntil(() -> page.dpPayCashier != null);
        return page;
    }

    /**
     * Reads the right-hand text of a BasicSingleItem row, where the page shows amounts such as "¥
     * 90".
     */
    private static String subTitle(MiniPayOrderActivity page, int id) {
        return ((BasicSingleItem) page.findViewById(id)).getSubTitle().toString();
    }

    @Test
    public void theBalancePaysOnceTheTextedCodeIsGiven() throws Exception {
        // Balance 120 covers the ¥ 90 due, so paying out of it leaves 120 - 90 = 30, as checked at
        // the end.
        pay.setBalance(demo.shopAccountId, 120);
        MiniPayOrderActivity page = open();
        assertEquals("短信充值 1000条", ((TextView) page.findViewById(R.id.tv_producttitle)).getText().toString());
        assertEquals("\u00a5 90", subTitle(page, R.id.item_needpayamount));

        page.findViewById(R.id.item_balanceamount).performClick();
        // With the balance chosen, the amount left for other tools drops from ¥ 90 to ¥ 0.
        assertEquals("\u00a5 0", subTitle(page, R.id.item_needpayamount));
        page.findViewById(R.id.pay).performClick();
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayVerifyDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.pay_verify_code)).setText(server.state().smsCode(demo.phoneNo));
        verify.findViewById(R.id.pay_verify_ok).performClick();
        AppStart.idleUntil(page::isFinishing);

        assertTrue(pay.orders.get("5001").paid);
        assertEquals(30, pay.balance(demo.shopAccountId), 0.001);
        // Success starts the callbackurl that open() passed in.
        assertEquals(Uri.parse("dpmer://welifeorderpaysuccess?flag=1"), shadowOf(page).getNextStartedActivity().getData());
    }

    @Test
    public void aWrongCodeIsShownInTheDialogAndNothingIsPaid() throws Exception {
        pay.setBalance(demo.shopAccountId, 120);
        MiniPayOrderActivity page = open();
        page.findViewById(R.id.item_balanceamount).performClick();
        page.findViewById(R.id.pay).performClick();
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayVerifyDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.pay_verify_code)).setText("000000".equals(server.state().smsCode(demo.phoneNo)) ? "111111" : "000000");
        verify.findViewById(R.id.pay_verify_ok).performClick();
        TextView error = (TextView) verify.findViewById(R.id.pay_verify_error);
        // Waits for the error text because the check goes to the server before the dialog shows
        // it.
        AppStart.idleUntil(() -> error.getText().length() > 0);

        assertEquals("验证码错误，请重新输入", error.getText().toString());
        assertFalse(pay.orders.get("5001").paid);
        // Balance is still the full 120: nothing was taken.
        assertEquals(120, pay.balance(demo.shopAccountId), 0.001);
    }

    @Test
    public void aPaymentHandedToWeChatStaysUnpaidWithoutTheApp() throws Exception {
        MiniPayOrderActivity page = open();
        // the second tool is WeChat Pay
        ((android.view.ViewGroup) page.findViewById(R.id.table_paymenttool)).getChildAt(1).performClick();
        page.findViewById(R.id.pay).performClick();
        // A ProgressDialog is also an AlertDialog, so it is skipped to wait for the real message
        // dialog that follows it.
        AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未安装微信或版本过低，请选择其他支付方式", shadowOf(alert).getMessage().toString());
        // The order records tool "7" as pending even though the payment never reached the app.
        assertEquals("7", pay.orders.get("5001").pendingTool);
        assertFalse(pay.orders.get("5001").paid);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aBankCardPaymentGoesToTheCardPayScreenAndStaysUnpaidWhenThePayerLeaves() throws Exception {
        MiniPayOrderActivity page = open();
        android.view.ViewGroup tools = (android.view.ViewGroup) page.findViewById(R.id.table_paymenttool);
        // Finds the tool by its label rather than by position; every row whose text matches is
        // clicked.
        for (int i = 0; i < tools.getChildCount(); i++) {
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            tools.getChildAt(i).findViewsWithText(found, "银行卡支付", android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                tools.getChildAt(i).performClick();
            }
        }
        page.findViewById(R.id.pay).performClick();
        // The bank-card payment is started for a result, so the wait is on that started-for-result
        // intent.
        AppStart.idleUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(UmpayPayActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(started.intent, 0).activityInfo.name);
        assertEquals("5001", started.intent.getStringExtra("tradeNo"));
        // Builds the card screen from a copy of the intent and returns its result untouched, which
        // acts like the payer leaving without paying.
        UmpayPayActivity umpay = Robolectric.buildActivity(UmpayPayActivity.class, new Intent(started.intent)).setup().get();
        shadowOf(page).receiveResult(started.intent, shadowOf(umpay).getResultCode(), shadowOf(umpay).getResultIntent());

        assertEquals("5", pay.orders.get("5001").pendingTool);
        assertFalse(pay.orders.get("5001").paid);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Either no dialog or only a progress one was shown: leaving the card screen brings no
        // message.
        assertTrue(shown == null || shown instanceof ProgressDialog);
        assertFalse(page.isFinishing());
    }
}
