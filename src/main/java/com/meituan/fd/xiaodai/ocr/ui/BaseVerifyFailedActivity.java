/*
 * Shows the ID-card verification failure screen on top of IdCardBaseActivity, supplying its layout
 * through getLayoutId. onCreate finds the four views after super.onCreate runs, then shows any
 * errorInfo string passed in the starting Intent. When a screen started with request code 99
 * returns RESULT_OK, it opens IdCardDemoActivity and finishes itself.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.ocr.ui.idcard.IdCardBaseActivity;

public class BaseVerifyFailedActivity extends IdCardBaseActivity {

    static {
        b.a("b7a279da11f5c96f9f852d136fdfd044");
    }

    /**
     * Protected so subclasses can set the tips, image and button.
     */
    protected TextView txt_error_info;
    protected TextView txt_fail_tips;
    protected ImageView img_fail_tips;
    protected TextView confirm_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        txt_error_info = (TextView) findViewById(R.id.txt_error_info);
        txt_fail_tips = (TextView) findViewById(R.id.txt_fail_tips);
        img_fail_tips = (ImageView) findViewById(R.id.img_fail_tips);
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);

        String errorInfo = getIntent().getStringExtra("errorInfo");
        // A missing or empty extra leaves the layout's own text in place.
        if (!TextUtils.isEmpty(errorInfo)) {
            txt_error_info.setText(errorInfo);
        }

    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xiaodai_ocr_activity_id_card_verify_failed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass; any other request code or a cancelled result keeps this screen
        // open.
        if (resultCode == Activity.RESULT_OK && requestCode == 99) {
            IdCardDemoActivity.startActivity(this, null, false);
            finish();
        }
    }
}
