/*
 * Shows the outcome of a withdrawal from the DPObject passed as the withdrawResult extra: Msg
 * becomes the title, DetailReason the body, and Code 200 selects the success icon while any other
 * code selects the error icon. Without the extra, the views keep their layout defaults.
 */
package com.dianping.merchant.t.bill;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class WithdrawResultActivity extends MerchantActivity {

    static {
        b.a("8b51bbc27986642f15d3ce3cefef8c8e");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_bill_withdraw_result));
        ImageView attentionImg = (ImageView)findViewById(R.id.attention_img);
        TextView attentionTitle = (TextView)findViewById(R.id.attention_title);
        TextView attentionContent = (TextView)findViewById(R.id.attention_content);
        DPObject res = (DPObject) getIntent().getParcelableExtra("withdrawResult");
        if(res != null){
            attentionTitle.setText(res.getString("Msg"));
            attentionContent.setText(res.getString("DetailReason"));
            if(res.getInt("Code") == 200 ){
                attentionImg.setImageDrawable(getResources().getDrawable(b.a(R.drawable.dpgj_icon_successful)));
            } else {
                attentionImg.setImageDrawable(getResources().getDrawable(b.a(R.drawable.dpgj_icon_error)));
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK whatever the withdrawal Code was, then finishes.
        this.setResult(RESULT_OK);
        this.finish();
    }
}
