/*
 * Confirmation screen for a merchant's order. actionToSelf starts it for a result with the
 * OrderInfo as an extra. onCreate reads the order back, fills the inherited trade fields and shows
 * the merchant and the fee. The pay button hands the order on, while this screen, as a
 * PayButtonLock, lets the payment flow disable the button until the screen resumes.
 */
package com.meituan.android.barcodecashier.orderconfim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.barcodecashier.R;
import com.meituan.android.barcodecashier.base.BarCodeBaseActivity;
import com.meituan.android.barcodecashier.push.entity.OrderDetail;
import com.meituan.android.barcodecashier.push.entity.OrderInfo;
import com.meituan.android.barcodecashier.utils.PayUtils;

/**
 * A merchant's order taken with the pay code, for the payer to confirm (the merchant and the sum)
 * before it goes to its payer; the pay button stays locked while the payer is away.
 */
public class OrderConfirmActivity extends BarCodeBaseActivity implements PayButtonLock, View.OnClickListener {

    private static final String EXTRA_ORDER_INFO = "orderInfo";

    private OrderInfo orderInfo;
    private View payButton;

    public static void actionToSelf(Activity activity, OrderInfo orderInfo, int requestCode) {
        Intent intent = new Intent(activity, OrderConfirmActivity.class);
        intent.putExtra(EXTRA_ORDER_INFO, orderInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode__order_confirm);
        orderInfo = (OrderInfo) getIntent().getSerializableExtra(EXTRA_ORDER_INFO);
        // These fields are declared by the base activity and are set here before the views are
        // filled.
        tradeNo = orderInfo.getTradeNo();
        payToken = orderInfo.getPayToken();
        wechatPayWithoutPswGuide = orderInfo.getWechatPayWithoutPswGuide();
        OrderDetail detail = orderInfo.getOrderDetail();
        ((TextView) findViewById(R.id.order_merchant)).setText(detail.getMerchantName());
        ((TextView) findViewById(R.id.order_fee)).setText(detail.getTotalFee());
        payButton = findViewById(R.id.order_pay);
        payButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume re-enables the button, the first one included, so a button that was locked
        // before the payer left the screen works again on return.
        payButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // This screen is also passed as the lock, so the payment flow can call lockPayButton.
        PayUtils.payResult(this, this, orderInfo, this);
    }

    @Override
    public void lockPayButton() {
        payButton.setEnabled(false);
    }
}
