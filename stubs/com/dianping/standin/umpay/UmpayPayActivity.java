package com.dianping.standin.umpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for the bank-card pay vendor's pay screen (UMPay), which the small-order cashier opens by
 * dpmer://umpay with the trade number and card kind (tradeNo, cardType, bankName). The vendor's SDK is
 * not in the build, so no card can be given here: the screen hands back at once what the SDK gives when
 * the payer leaves without paying (umpResultCode 1001), with the trade number as orderId. It never
 * answers paid.
 */
public class UmpayPayActivity extends Activity {

    public static final String LEFT_UNPAID = "1001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("umpResultCode", LEFT_UNPAID);
        result.putExtra("umpResultMessage", "支付未完成");
        result.putExtra("orderId", getIntent().getStringExtra("tradeNo"));
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
