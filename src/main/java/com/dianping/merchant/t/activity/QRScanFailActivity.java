package com.dianping.merchant.t.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.IntentUtils;

public class QRScanFailActivity extends MerchantActivity implements View.OnClickListener{

    TextView messageTextView;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.qr_parse_fail_activity);
        initView();
    }

    private void initView(){
        messageTextView = (TextView) findViewById(R.id.message);
        // An empty or absent errormsg keeps the layout's default message text.
        if(!TextUtils.isEmpty(getStringParam("errormsg"))){
            messageTextView.setText(getStringParam("errormsg"));
        }
        findViewById(R.id.scan_again).setOnClickListener(this);
        findViewById(R.id.go_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.scan_again){
            // Finishing drops back to the screen below this one in the back stack.
            finish();
        }else if(v.getId() == R.id.go_home){
            IntentUtils.goHome(this);
            // tuanverify is the same host that TuanActivity maps to its first tab.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanverify"));
            // CLEAR_TOP removes activities above an existing instance of the target instead of
            // stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
