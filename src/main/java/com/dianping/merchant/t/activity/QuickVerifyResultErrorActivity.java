/*
 * Shows the text passed in the "error" extra, with one button that closes the screen.
 */
package com.dianping.merchant.t.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class QuickVerifyResultErrorActivity extends MerchantActivity {

    TextView resultDescView;

    static {
        b.a("a5cbda9ae2f4d5bb72f31ebc55b9999a");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView needs the layout from onSetContentView to be in place once super.onCreate
        // returns.
        initView();

    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.quick_verify_result_error_activity));
    }

    private void initView() {
        resultDescView = (TextView) findViewById(R.id.result_desc);
        // A missing extra gives null, which TextView shows as empty text.
        resultDescView.setText(getIntent().getStringExtra("error"));
        findViewById(R.id.go_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
