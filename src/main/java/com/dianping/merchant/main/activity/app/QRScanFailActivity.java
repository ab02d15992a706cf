/*
 * Shows why a scan failed, using the errormsg extra when it isn't empty, and offers two exits.
 * "Scan again" finishes with no result, so the scanner stays open; "go home" returns RESULT_OK,
 * which QRScanActivity takes as a signal to close itself as well.
 */
package com.dianping.merchant.main.activity.app;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;

public class QRScanFailActivity extends MerchantActivity implements View.OnClickListener {
    TextView messageTextView;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.qr_parse_fail_activity);
        initView();
    }

    private void initView() {
        messageTextView = (TextView) findViewById(R.id.message);
        if (!TextUtils.isEmpty(getStringParam("errormsg"))) {
            messageTextView.setText(getStringParam("errormsg"));
        }
        findViewById(R.id.scan_again).setOnClickListener(this);
        findViewById(R.id.go_home).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_again) {
            finish();
        } else if (v.getId() == R.id.go_home) {
            setResult(RESULT_OK);
            finish();
        }

    }
}
