/*
 * Screen whose success button finishes with RESULT_OK and returns a JSON string of fixed values
 * under the "resultData" extra. It gives a caller's result handling a known reply to parse.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.ui.BaseActivity;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;

import org.json.JSONObject;

public class TestCBActivity extends BaseActivity {

    static {
        b.a("9cab7a8b2661f4defd186fb2a1c4b8c4");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ((Button)findViewById(R.id.success_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Carries a true result flag, three URL fields, a name and an ID card field,
                    // all constants.
                    JSONObject resultData = new JSONObject();
                    resultData.put("result",true);
                    resultData.put("frontUrl","abc");
                    resultData.put("backUrl","abc");
                    resultData.put("holdUrl","abc");
                    resultData.put("userName","def");
                    resultData.put("userIdCard","123");

                    Intent intent = new Intent(TestCBActivity.this, TestCBActivity.class);
                    intent.putExtra("resultData",resultData.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Only this intent's extras reach the caller through onActivityResult. finish
                    // closes the screen right after.
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }catch(Exception e){
                    // JSONObject.put can throw JSONException. In that case the error is logged, no
                    // result is set, and the screen stays open.
                    ErrorLogger.logException(getClass(),e);
                }

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xiaodai_ocr_activity_test_cb);
    }
}
