package com.dianping.cashier;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.util.PriceFormatUtils;

/**
 * One payment tool in the pay page's list: its name (with the bank, if one is set), its note, the
 * event discount it gives once chosen, and a check mark on the chosen tool.
 */
public class PayChanelItem2 extends LinearLayout {

    private final TextView name;
    private final TextView desc;
    private final TextView discount;
    private final ImageView check;

    public PayChanelItem2(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pay_chanel_item, this, true);
        name = (TextView) findViewById(R.id.pay_chanel_name);
        desc = (TextView) findViewById(R.id.pay_chanel_desc);
        discount = (TextView) findViewById(R.id.pay_chanel_discount);
        check = (ImageView) findViewById(R.id.pay_chanel_check);
    }

    public void setPaymentTool(DPObject tool) {
        String bank = tool.getString("BankName");
        name.setText(TextUtils.isEmpty(bank) ? tool.getString("Name") : tool.getString("Name") + " " + bank);
        String note = tool.getString("Desc");
        desc.setText(note);
        desc.setVisibility(TextUtils.isEmpty(note) ? GONE : VISIBLE);
    }

    public void setChecked(boolean checked) {
        check.setSelected(checked);
        discount.setVisibility(GONE);
    }

    /**
     * The chosen tool, with how its event discount applies (a DISCOUNT_MODE_ of the pay page's
     * adapter) and the discount taken off.
     */
    public void setChecked(boolean checked, int discountMode, double discountAmount) {
        setChecked(checked);
        if (discountMode == MiniPayOrderActivity.PaymentToolAdapter.DISCOUNT_MODE_CANUSE_DISCOUNT) {
            discount.setText("立减" + PriceFormatUtils.formatPrice(discountAmount) + "元");
            discount.setVisibility(VISIBLE);
        } else if (discountMode == MiniPayOrderActivity.PaymentToolAdapter.DISCOUNT_MODE_CANNOTUSE_DISCOUNT) {
            discount.setText("支付金额过低，不享受立减");
            discount.setVisibility(VISIBLE);
        }
    }
}
