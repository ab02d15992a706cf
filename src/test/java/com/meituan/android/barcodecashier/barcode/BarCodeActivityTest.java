/*
 * Runs the pay code page, its order confirm page and its settings page against a fresh PayServer
 * for each test, whose MerchantApiServer answers the app's requests. The first test reads the
 * shown code, has the stage take an order with it and waits for the page to open the confirm page.
 * The second builds the confirm page directly from an order in its JSON form. The third reaches
 * settings through the page's menu and counts the settings request. tearDown closes the stage.
 */
package com.meituan.android.barcodecashier.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dianping.pay.PayServer;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PayAnswers;
import com.google.gson.Gson;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.barcodecashier.R;
import com.meituan.android.barcodecashier.barcodemanager.BarcodePayManagerActivity;
import com.meituan.android.barcodecashier.orderconfim.OrderConfirmActivity;
import com.meituan.android.barcodecashier.push.entity.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline pay code page: it asks the pay server for the signed-in account's pay code (by the
 * pay SDK's user token), shows it and polls for the order a merchant takes with it, which is
 * confirmed on its own page, then handed to its payer; the page's menu opens its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BarCodeActivityTest {

    /**
     * stage holds the demo account and the pay answers; server is its API server, kept so that
     * requests can be counted.
     */
    private PayServer stage;
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        stage = new PayServer();
        server = stage.server;
    }

    @After
    public void tearDown() throws Exception {
        // Closing the stage after each test keeps one test's server and orders out of the next.
        stage.close();
    }

    @Test
    public void payCodeIsShownAndTheOrderAMerchantTakesWithItOpensForConfirming() throws Exception {
        ActivityController<BarCodeActivity> page = Robolectric.buildActivity(BarCodeActivity.class).setup();
        TextView digits = (TextView) page.get().findViewById(R.id.barcode_num);
        // The code is fetched asynchronously; once the digits view has text, the pay server has
        // answered.
        AppStart.idleUntil(() -> digits.getText().length() > 0);
        // Spaces are removed because the shown code is grouped.
        String code = digits.getText().toString().replace(" ", "");
        // The code begins with 28 followed by the shop account id zero-padded to eight digits; id
        // 1234 gives 2800001234. Locale.ROOT keeps the digits ASCII.
        assertEquals(String.format(java.util.Locale.ROOT, "28%08d", stage.demo.shopAccountId), code.substring(0, 10));

        PayAnswers.Order order = new PayAnswers.Order("B2", 1, stage.demo.shopAccountId, 18.5);
        order.title = "小吃店";
        // The order is tied to the code on the server side only; the page learns of it by its own
        // requests.
        stage.pay.takeWithPayCode(code, order);
        // Waits until the page has found the order and started the confirm page for a result.
        AppStart.idleUntil(() -> shadowOf(page.get()).peekNextStartedActivityForResult() != null);
        Intent confirm = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The order is left pending with pay type alipaywap and is not paid.
        assertEquals("alipaywap", order.pendingTool);
        assertFalse(order.paid);
        page.destroy();
    }

    @Test
    public void takenOrderIsConfirmedThenHandedToItsPayer() throws Exception {
        // The order is given in the JSON form that Gson maps onto OrderInfo. The confirm page
        // shows merchant_name and total_fee as given, so 18.50 keeps both decimals.
        OrderInfo order = new Gson().fromJson("{\"pay_type\":\"alipaywap\",\"url\":\"pay?trade_no=B1\",\"tradeno\":\"B1\","
                + "\"pay_token\":\"PT9\",\"order_detail\":{\"merchant_name\":\"小吃店\",\"total_fee\":\"18.50\"}}", OrderInfo.class);
        // A plain activity acts as the caller, so the confirm page's start can be read from its
        // shadow.
        Activity code = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the confirm page for a result under request code 1001.
        OrderConfirmActivity.actionToSelf(code, order, 1001);
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class,
                shadowOf(code).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("小吃店", ((TextView) confirm.findViewById(R.id.order_merchant)).getText().toString());
        assertEquals("18.50", ((TextView) confirm.findViewById(R.id.order_fee)).getText().toString());

        // Pays with the order's pay type, alipaywap.
        confirm.findViewById(R.id.order_pay).performClick();
        // Alipay is not here: the payment fails, and the pay code page hears it (result 2).
        assertFalse(confirm.findViewById(R.id.order_pay).isEnabled());
        assertEquals("支付宝支付暂不可用", ShadowToast.getTextOfLatestToast());
        // The failure is reported by starting the pay code page with EXT_RESULT rather than by
        // setResult.
        Intent back = shadowOf(confirm).getNextStartedActivity();
        assertEquals(BarCodeActivity.class.getName(), back.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the result value 2.
        assertEquals(2, back.getIntExtra(BarCodeActivity.EXT_RESULT, -1));
    }

    @Test
    public void settingsOpenFromThePageMenuWithTheWeChatRow() throws Exception {
        BarCodeActivity page = Robolectric.buildActivity(BarCodeActivity.class).setup().get();
        // The overview button opens a menu dialog, and its manager row starts the settings page.
        page.findViewById(R.id.barcode_overview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.barcode__manager).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(BarcodePayManagerActivity.class.getName(), settings.getComponent().getClassName());

        BarcodePayManagerActivity manager = Robolectric.buildActivity(BarcodePayManagerActivity.class, settings).setup().get();
        // The wechat_pay_without_password row becomes visible only once the settings have loaded
        // from the server.
        AppStart.idleUntil(() -> manager.findViewById(R.id.wechat_pay_without_password).getVisibility() == View.VISIBLE);
        // Exactly one settings request, so opening the page fetched once.
        assertEquals(1, server.hits("/paycode/setting"));
    }
}
