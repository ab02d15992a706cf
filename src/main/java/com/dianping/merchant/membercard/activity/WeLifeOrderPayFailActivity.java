/*
 * Payment-failure screen whose single link reopens the order form through its dpmer URL.
 */
package com.dianping.merchant.membercard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;

public class WeLifeOrderPayFailActivity extends MerchantActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.order_again_textview).setOnClickListener(this);
    }

    @Override
    protected void onSetContentView(){
        setContentView(R.layout.activity_welife_order_pay_fail);
    }

    @Override
    public void onClick(View view) {
        //再次订购,则重新购买，则清空所有
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://createwelifeorder"));
        // If an order form is already in the task, the screens above it are closed instead of a
        // new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
