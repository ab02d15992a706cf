/*
 * Shows bank card details passed in through intent extras and links to a help page. updateUI runs
 * after super.onCreate, which must already have set the layout from onSetContentView, because it
 * looks up views in that layout. The help button builds an HTTPS address carrying the signed-in
 * shop account id and hands it to TitansIntentUtils.
 */
package com.dianping.merchant.t.bill.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dianping.app.DPApplication;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.BasicSingleItem;
import com.dianping.dppos.R;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.paladin.b;

public class BankCardInfoActivity extends MerchantActivity {

    static {
        b.a("860d0adc8fbc1d922b9b4f55a74b4e69");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateUI();
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.activity_bank_card_info));
    }

    private void updateUI() {
        BasicSingleItem bankName = (BasicSingleItem) findViewById(R.id.item_bank_name);
        // Each item's subtitle is the named string extra, and a missing extra gives null.
        bankName.setSubTitle(getIntent().getStringExtra("bank_card_name"));
        BasicSingleItem userName = (BasicSingleItem) findViewById(R.id.item_user_name);
        userName.setSubTitle(getIntent().getStringExtra("bank_name"));
        BasicSingleItem bankCardNum = (BasicSingleItem) findViewById(R.id.item_card_num);
        bankCardNum.setSubTitle(getIntent().getStringExtra("bank_card_num"));
        findViewById(R.id.encountered_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The userId parameter is the shop account id turned into text, and referId is
                // fixed at 0.
                String uri = new Uri.Builder().scheme("https").authority("support.merchant-app.example").appendPath("csCenter")
                        .appendPath("access")
                        .appendPath("shop_account_bank_steward_dpapp")
                        .appendQueryParameter("userId",DPApplication.instance().accountService().shopAccountId() + "")
                        .appendQueryParameter("referId", "0")
                        .toString();
                TitansIntentUtils.startActivity(BankCardInfoActivity.this, uri);
            }
        });
    }
}
