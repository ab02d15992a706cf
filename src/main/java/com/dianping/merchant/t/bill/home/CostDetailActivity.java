/*
 * Shows the details of one cost payment: a status icon, status text, amount, order id, expense
 * type, pay method, and the pay and receive times. The data comes from a DPObject parcelable
 * extra. When the launch URI has schemetest=1, it comes instead from a fixed sample object built
 * in code. The layout is set in onSetContentView, and initView fills it only when an object is
 * available.
 */
package com.dianping.merchant.t.bill.home;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class CostDetailActivity extends MerchantActivity {


    /**
     * Extra key under which callers pass the payment DPObject.
     */
    public static final String DATA_OBJECT = "dpobject";

    static {
        b.a("ebace9dd13e05473dae875c5d451ad2a");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData() is dereferenced directly, so the starting intent must carry a data URI even on
        // the normal path.
        if ("1".equals(getIntent().getData().getQueryParameter("schemetest"))){
            DPObject dpObject = new DPObject().edit()
                    .putInt("PayStatus", 1)
                    .putString("PayStatusStr", "支付成功")
                    .putString("AmountStr", "0.01")
                    .putString("OrderId", "1038013534")
                    .putString("ExpenseTypeName", "旺铺宝")
                    .putString("PayMethodTypeName", "在线支付")
                    .putString("PayDateStr", "2016-01-29 19:33")
                    .putString("ReceiveDateStr", "2016-01-29 19:33")
                    .generate();
            if (dpObject != null){
                initView(dpObject);
            }
        }else {
            // If the extra is missing, no field is filled and the layout shows its defaults.
            DPObject object = (DPObject) getIntent().getParcelableExtra(DATA_OBJECT);
            if (object != null){
                initView(object);
            }
        }
    }

    private void initView(DPObject object) {
        // PayStatus 1, 0 and -1 select the success, waiting and fail icons. Any other value leaves
        // the icon as set in the layout.
        if (object.getInt("PayStatus") == 1){
            ((ImageView)findViewById(R.id.iv_pay_status)).setImageResource(b.a(R.drawable.icon_pay_success));
        }else if(object.getInt("PayStatus") == 0){
            ((ImageView)findViewById(R.id.iv_pay_status)).setImageResource(b.a(R.drawable.icon_pay_waiting));
        }else if(object.getInt("PayStatus") == -1){
            ((ImageView)findViewById(R.id.iv_pay_status)).setImageResource(b.a(R.drawable.icon_pay_fail));
        }
        ((TextView)findViewById(R.id.tv_pay_status)).setText(object.getString("PayStatusStr"));
        ((TextView)findViewById(R.id.tv_money)).setText(object.getString("AmountStr"));
        ((TextView)findViewById(R.id.tv_order_id)).setText(object.getString("OrderId"));
        ((TextView)findViewById(R.id.tv_order_service)).setText(object.getString("ExpenseTypeName"));
        ((TextView)findViewById(R.id.tv_pay_method)).setText(object.getString("PayMethodTypeName"));
        // The label plus its full-width colon is 5 characters, so span 0–5 greys the label and 5
        // to the end darkens the value. A 16-character value gives length 21, so the value span is
        // 5–21.
        SpannableString pay_time = new SpannableString("支付时间：" + object.getString("PayDateStr"));
        pay_time.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),0,5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        pay_time.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),5,pay_time.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)findViewById(R.id.tv_pay_time)).setText(pay_time);
        // Same split as the pay time: 5 label characters, then the value.
        SpannableString receive_time = new SpannableString("收款时间：" + object.getString("ReceiveDateStr"));
        receive_time.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),0,5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        receive_time.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),5,receive_time.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)findViewById(R.id.tv_receive_time)).setText(receive_time);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.activity_cost_detail));
    }
}
