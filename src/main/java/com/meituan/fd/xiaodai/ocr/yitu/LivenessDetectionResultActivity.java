/*
 * Reports a failed face verification on the shared failure layout and lets the user return to the
 * demonstration screen to try again. The message shown comes from the errorInfo extra and falls
 * back to a default when that extra is empty.
 */
package com.meituan.fd.xiaodai.ocr.yitu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.Paladin;
import com.meituan.fd.xiaodai.ocr.ui.BaseVerifyFailedActivity;

public class LivenessDetectionResultActivity extends BaseVerifyFailedActivity {

    static {
        Paladin.register("734659119294c636cad6cea8985cad5a");
    }

    public static void startActivity(Activity activity, String errMsg) {
        Intent intent = new Intent(activity, LivenessDetectionResultActivity.class);
        intent.putExtra("errorInfo", errMsg);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        img_fail_tips.setImageResource(R.mipmap.xiaodai_ocr_id_card_icon_detection_result);
        txt_fail_tips.setText("未通过人脸识别");
        confirm_btn.setText("重新拍摄");
        // A null or empty extra both select the default mismatch message.
        String errMsg = getIntent().getStringExtra("errorInfo");
        if (!TextUtils.isEmpty(errMsg)) {
            txt_error_info.setText(errMsg);
        } else {
            txt_error_info.setText("您的人脸识别与您的身份证信息不一致");
        }
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventStatByKey("evt_confirm_id");
                // Passing goH5 false means an existing demonstration instance stays open when it
                // receives this intent; finish then closes this screen.
                LivenessDetectionDemonstrationActivity.startActivity(LivenessDetectionResultActivity.this, null, false);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        goBackStat();
        // Unlike the retry button, this path does not call finish itself.
        LivenessDetectionDemonstrationActivity.startActivity(this, null, false);
    }
}
