/*
 * Result screen after a push, whose confirm button and back key both go to the marketing home
 * screen instead of just closing this one.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.market_dppos.R;

public class PushResultActivity extends MerchantActivity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_push_result);
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_confirm){
            die();
        }

    }

    private void die(){
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://pmarketinghome"));
        // CLEAR_TOP with SINGLE_TOP reuses a running home screen and closes the activities above
        // it, this one included, instead of stacking a new home screen on top.
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(marketIntent);
    }

    @Override
    public void onBackPressed() {
        die();
    }
}
