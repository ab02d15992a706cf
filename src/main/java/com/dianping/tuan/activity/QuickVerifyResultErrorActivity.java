/*
 * Shows a verification failure: the "error" intent extra goes into the result text, and the
 * go-verify button simply closes the screen.
 */
package com.dianping.tuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class QuickVerifyResultErrorActivity extends MerchantActivity {

    TextView resultDescView;

    static {
        PaladinResources.register("929901e3a16be2ff3c106226e1ddf964");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.initView();
    }

    @Override
    protected void onSetContentView() {
        this.setContentView(PaladinResources.resolve(R.layout.quick_verify_result_error_activity));
    }

    private void initView() {

        resultDescView = (TextView) this.findViewById(R.id.result_desc);
        // A missing extra gives null, which a TextView shows as empty text.
        resultDescView.setText(getIntent().getStringExtra("error"));

        this.findViewById(R.id.go_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuickVerifyResultErrorActivity.this.finish();
            }
        });
    }

}
