/*
 * Shows one voucher's consumption details in a titleless dialog sized from the screen width: a
 * title, verification info, a numbered list of coupon codes and two buttons. onCreate inflates the
 * layout and then fills each part from the voucher object passed to the constructor. When that
 * object is null, the layout is left as inflated and no button listeners are set. The detail
 * button closes the dialog and opens a web screen with the voucher's detail URL, while the back
 * button only closes it.
 */
package com.dianping.merchant.t.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.view.NovaButton;

public class HuiConsumeHistoryDialog extends Dialog {

    DPObject mopayVoucher;
    Context context;
    /**
     * Self reference that the anonymous click listeners in setButton use to reach this dialog and
     * its voucher.
     */
    HuiConsumeHistoryDialog instance = this;

    public HuiConsumeHistoryDialog(Context context, DPObject mopayVoucher) {
        super(context);
        this.context = context;
        this.mopayVoucher = mopayVoucher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hui_consume_history_dialog);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dialog_linearLayout);
        int width = ScreenUtils.getScreenWidth(context);
        // The box is five sixths of the screen width wide and two thirds of it tall, using integer
        // math; on a 1080-pixel-wide screen that is 900 by 720.
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(width * 5 / 6, width * 2 / 3));

        if (mopayVoucher != null) {
            setTitle();
            setCount();
            setCode();
            setButton();
        }
    }

    void setTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(mopayVoucher.getString("Title"));
    }

    void setCount() {
        TextView count = (TextView) findViewById(R.id.count);
        count.setText(mopayVoucher.getString("VerifyInfo"));
    }

    void setCode() {
        TextView count = (TextView) findViewById(R.id.code);

        String[] codes = mopayVoucher.getStringArray("CouponCode");
        String code = "";
        for (int i = 0; i < codes.length - 1; i++)
            code += "序列号" + (i + 1) + ":  " + StringConvertUtils.setConsumeNum(codes[i]) + "\n";
        code += "序列号" + codes.length + ":  " + StringConvertUtils.setConsumeNum(codes[codes.length - 1]) + "\n";

        count.setText(code);
    }

    void setButton() {
        NovaButton button = (NovaButton) findViewById(R.id.see_consume);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                instance.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
                intent.putExtra("url", instance.mopayVoucher.getString("DetailUrl"));
                context.startActivity(intent);
            }
        });

        NovaButton backButton = (NovaButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });

    }

}
