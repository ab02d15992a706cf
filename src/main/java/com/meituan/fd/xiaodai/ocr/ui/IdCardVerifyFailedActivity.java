/*
 * Failure screen opened after ID verification is rejected; startActivity passes an optional
 * errorInfo extra, null when the server just returned false. Its confirm button and an OK return
 * for request 99 both restart capture at IdCardDemoActivity and close this screen.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meituan.android.paladin.Paladin;

public class IdCardVerifyFailedActivity extends BaseVerifyFailedActivity {
    static {
        Paladin.trace("43c0d2397372fe6ba0c30587f7ab7fcc");
    }

    public static void startActivity(Activity activity, String errorInfo) {
        Intent intent = new Intent(activity, IdCardVerifyFailedActivity.class);
        intent.putExtra("errorInfo", errorInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the confirm stat before navigating.
                IdCardVerifyFailedActivity.this.eventStatByKey("evt_confirm_id");
                IdCardDemoActivity.startActivity(IdCardVerifyFailedActivity.this, null, false);
                IdCardVerifyFailedActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen and logs the back stat; super.onBackPressed is not called.
        finish();
        goBackStat();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 99) {
            IdCardDemoActivity.startActivity(this, null, false);
            finish();
        }
    }
}
