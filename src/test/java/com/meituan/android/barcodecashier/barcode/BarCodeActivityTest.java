package com.meituan.android.barcodecashier.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dianping.pay.PayServer;
import com.dianping.standin.merchantapi.MerchantApiServer;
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
 * The offline pay code page: it asks the pay server for the account's pay code; the server knows
 * the account only by the pay SDK's user token, which the app's set-up never gives, so it refuses,
 * and the page shows the refusal instead of a code. An order a merchant took with the code is
 * confirmed on its own page, then handed to its payer; the page's menu opens its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BarCodeActivityTest {

    private PayServer stage;
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        stage = new PayServer();
        server = stage.server;
    }

    @After
    public void tearDown() {
        stage.close();
    }

    @Test
    public void payCodeIsAskedForAndTheRefusalShown() throws Exception {
        ActivityController<BarCodeActivity> page = Robolectric.buildActivity(BarCodeActivity.class).setup();
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, server.hits("/paycode/paycodeinfo"));
        assertEquals("", ((TextView) page.get().findViewById(R.id.barcode_num)).getText().toString());
        page.destroy();
    }

    @Test
    public void takenOrderIsConfirmedThenHandedToItsPayer() throws Exception {
        OrderInfo order = new Gson().fromJson("{\"pay_type\":\"alipaywap\",\"url\":\"pay?trade_no=B1\",\"tradeno\":\"B1\","
                + "\"pay_token\":\"PT9\",\"order_detail\":{\"merchant_name\":\"小吃店\",\"total_fee\":\"18.50\"}}", OrderInfo.class);
        Activity code = Robolectric.buildActivity(Activity.class).setup().get();
        OrderConfirmActivity.actionToSelf(code, order, 1001);
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class,
                shadowOf(code).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("小吃店", ((TextView) confirm.findViewById(R.id.order_merchant)).getText().toString());
        assertEquals("18.50", ((TextView) confirm.findViewById(R.id.order_fee)).getText().toString());

        confirm.findViewById(R.id.order_pay).performClick();
        // Alipay is not here: the payment fails, and the pay code page hears it (result 2).
        assertFalse(confirm.findViewById(R.id.order_pay).isEnabled());
        assertEquals("支付宝支付暂不可用", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(confirm).getNextStartedActivity();
        assertEquals(BarCodeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra(BarCodeActivity.EXT_RESULT, -1));
    }

    @Test
    public void settingsOpenFromThePageMenuAndStayBareWhenRefused() throws Exception {
        BarCodeActivity page = Robolectric.buildActivity(BarCodeActivity.class).setup().get();
        page.findViewById(R.id.barcode_overview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.barcode__manager).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(BarcodePayManagerActivity.class.getName(), settings.getComponent().getClassName());

        BarcodePayManagerActivity manager = Robolectric.buildActivity(BarcodePayManagerActivity.class, settings).setup().get();
        // the page's own pay-code refusal may show after the settings' loading dialog: wait on the latter
        AppStart.idleUntil(() -> server.hits("/paycode/setting") == 1 && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == manager));
        assertEquals(View.GONE, manager.findViewById(R.id.wechat_pay_without_password).getVisibility());
    }
}
