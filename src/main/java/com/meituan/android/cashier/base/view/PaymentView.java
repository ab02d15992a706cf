/*
 * Renders one selectable payment option row and keeps its enabled, checked and label state in step
 * with the current amount to pay. onFinishInflate binds the child views, init stores the Context
 * and Payment, and refreshStatus re-runs the same initPaymentData pass with a new amount or chosen
 * option. A row is disabled when its status is 1 or the amount exceeds what the option covers, and
 * that enabled state then picks the icon and description colour. Up to three labels are added only
 * once the row's container has a measured width, so label building may be deferred to the first
 * layout pass.
 */
package com.meituan.android.cashier.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.cashier.R;
import com.dianping.utils.CollectionUtils;
import com.meituan.android.cashier.model.bean.Payment;
import com.meituan.android.paycommon.lib.config.MTPayProvider;
import com.meituan.android.paycommon.lib.utils.ImageTypeUtils;
import com.meituan.android.paycommon.lib.utils.TransferUtils;
import com.meituan.android.paycommon.lib.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PaymentView extends LinearLayout {
    private static final int PAYMENT_LABEL_TEXT_SIZE = 10;

    private View layout;
    private ImageView photo;
    private TextView name;
    private TextView description;
    private CheckBox isChosen;
    /**
     * Set only by init; Picasso, label creation and getColor all read it, so init must run before
     * refreshStatus.
     */
    private Context context;
    private LinearLayout labelLayout;
    private LinearLayout labelDescLayout;
    private Payment data;

    public PaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        layout = this.findViewById(R.id.layout_cashier_pay_item);
        photo = (ImageView) this.findViewById(R.id.cashier_pay_icon);
        name = (TextView) this.findViewById(R.id.txt_cashier_pay_name);
        description = (TextView) this.findViewById(R.id.txt_cashier_pay_desc);
        isChosen = (CheckBox) this.findViewById(R.id.ckb_cashier_pay_check);
        labelLayout = (LinearLayout) this.findViewById(R.id.label_layout);
        labelDescLayout = (LinearLayout) this.findViewById(R.id.desc_and_label_layout);
        // The provider may override the checkbox drawable; a negative id means no override, and
        // the layout's own drawable stays.
        int buttonDrawableResId = ViewUtils.checkProviderResource(MTPayProvider.ResourceId.CASHIER__CBOX_PAYTYPE);
        if (buttonDrawableResId >= 0) {
            isChosen.setButtonDrawable(buttonDrawableResId);
        }
        super.onFinishInflate();
    }

    public void init(Context context,Payment data, Payment checkedPayType, float payMoney) {
        this.context = context;
        this.data = data;
        initPaymentData(checkedPayType,payMoney);
    }

    public void initPaymentData(Payment checkedPayType, float payMoney) {
        String photoUrl = null;
        // Example: amount 50 with payMoney 60 disables the row; payMoney exactly 50 keeps it
        // enabled, since the test is strictly greater.
        if (data.getStatus() ==1 || payMoney > data.getAmount() ) {
            layout.setEnabled(false);
            description.setEnabled(false);
            isChosen.setEnabled(false);
            name.setEnabled(false);
            labelLayout.setEnabled(false);
            labelDescLayout.setEnabled(false);
        } else {
            layout.setEnabled(true);
            description.setEnabled(true);
            isChosen.setEnabled(true);
            name.setEnabled(true);
            labelLayout.setEnabled(true);
            labelDescLayout.setEnabled(true);
        }

        // Runs after the enable block, so isEnabled here already reflects this call's decision and
        // picks the matching icon URL.
        if (data.getIcon() != null) {
            if(layout.isEnabled()){
                photoUrl=data.getIcon().getEnable();
            }else{
                photoUrl=data.getIcon().getDisable();
            }
        }

        // With no URL the ImageView is left untouched, so a refresh keeps whatever image it
        // already had.
        if (!TextUtils.isEmpty(photoUrl)) {
            Picasso.with(context).load(ImageTypeUtils.getWebpUrl(photoUrl)).error(R.drawable.cashier__payment_default_pic).placeholder(R.drawable.cashier__payment_default_pic).into(photo);
        }

        String nameStr = data.getName();
        // The extension is appended with no separator between it and the name.
        if (data.getCardInfo() != null && !TextUtils.isEmpty(data.getCardInfo().getNameExt())) {
            nameStr += data.getCardInfo().getNameExt();
        }
        name.setText(nameStr);


        final String desc = getPaymentDesc(data, payMoney);
        if (!TextUtils.isEmpty(desc)) {
            labelDescLayout.setVisibility(View.VISIBLE);
            description.setText(desc);
            description.setVisibility(View.VISIBLE);
            description.setTextColor(getPaymentDescColor(data,payMoney));
        } else {
            description.setVisibility(View.GONE);
        }

        // Identity comparison, not equals: only the same Payment instance counts as the checked
        // one.
        if (data==checkedPayType) {
            requestFocus();
            isChosen.setChecked(true);
        } else {
            isChosen.setChecked(false);
        }
        // Cleared on every pass so a refresh never stacks labels from the previous call.
        labelLayout.removeAllViews();

        final List<String> labels = data.getLabels();
        if (!CollectionUtils.isEmpty(labels)) {
            labelDescLayout.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            // the container has no width yet, so wait for layout before adding labels
            if (labelDescLayout.getWidth() == 0) {
                // The listener removes itself on its first callback, so labels are added once per
                // deferral; the removal method name changed at API 16, hence the version branch.
                labelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            labelLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            labelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        }
                        addLabelView(labels);
                    }
                });
            } else {
                addLabelView(labels);
            }

        } else {
            // Without labels the description wraps its text and gets an 8dp right margin in place
            // of the label row.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 0, TransferUtils.dip2px(context, 8f), 0);
            description.setLayoutParams(param);
            labelLayout.setVisibility(View.GONE);
        }

        // Hides the shared container only when there is neither a description nor any label.
        if (CollectionUtils.isEmpty(labels) && TextUtils.isEmpty(desc)) {
            labelDescLayout.setVisibility(View.GONE);
        }

    }



    /**
     * Each label is measured with a zero spec (unspecified) to get its natural width, and adding
     * stops at the first label whose running total reaches the container width; margins are not
     * counted. Example: width 300 with labels 120, 100 and 90 gives totals 120, 220 and 310, so
     * only two are shown.
     */
    private void addLabelView(List<String> labels) {
        labelLayout.removeAllViews();
        int totalWidth = 0;
        int layoutWidth = labelDescLayout.getWidth();
        for (int i = 0; i < labels.size() && i < 3; i++) {//最多只显示三个
            TextView textView = getPaymentLabelTextView();
            textView.setText(labels.get(i));
            int width = 0;
            int height = 0;
            textView.measure(width, height);
            width = textView.getMeasuredWidth();
            totalWidth += width;
            if (totalWidth >= layoutWidth) {
                break;
            }
            labelLayout.addView(textView);
        }
    }

    private TextView getPaymentLabelTextView() {
        TextView textView = new TextView(context);
        int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.cashier__payment_label_padding_left_right);
        textView.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
        textView.setTextColor(getColor(R.color.cashier__labels_color));
        textView.setBackgroundResource(R.drawable.cashier__bg_labels);
        textView.setSingleLine(true);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.cashier__payment_label_margin_left_right), 0);
        textView.setLayoutParams(param);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,PAYMENT_LABEL_TEXT_SIZE);
        return textView;
    }

    private String getPaymentDesc(Payment data,float payMoney){
        return payMoney > data.getAmount() ? data.getExceedDesc() : data.getStatusInfo();
    }

    /**
     * Precedence is status 1, then amount exceeded, then status 2 or 3, then normal; for example
     * status 2 with payMoney above the amount gets the beyond-amount colour.
     */
    private int getPaymentDescColor(Payment data,float payMoney){
        int status = data.getStatus();
        return status ==1?getColor(R.color.cashier__payment_desc_error)
                :payMoney > data.getAmount()?getColor(R.color.cashier__payment_desc_beyond_amout): status==2 || status==3?getColor(R.color.cashier__payment_desc_event):
                       getColor(R.color.cashier__payment_desc_normal);
    }
    private int getColor(int resId){
        return context.getResources().getColor(resId);
    }

    /**
     * Same full rebind as init, reusing the stored Context and Payment.
     */
    public void refreshStatus(float payMoney,Payment checkedPayType){
        initPaymentData(checkedPayType,payMoney);
    }

}
