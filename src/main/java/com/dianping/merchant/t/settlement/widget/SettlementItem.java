/*
 * Renders one settlement row: after inflation it binds its image and two text views, and
 * setSettlementInfo fills them from a SettlementModel, choosing an icon and its size and margins
 * by product type. Types 1, 7 and 8 share a small vertically centred 20dp icon with side margins
 * and differ only in drawable. Type 3 gets a larger icon with a bottom margin instead. Any other
 * type leaves the row untouched.
 */
package com.dianping.merchant.t.settlement.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.t.settlement.model.SettlementModel;
import com.meituan.android.paladin.b;

public class SettlementItem extends LinearLayout {

    TextView settleType;
    ImageView settleImage;
    TextView settlementName;

    static {
        b.a("c1755cc9bbadc30a0ad140055215aa49");
    }

    public SettlementItem(Context context) {
        super(context);
    }

    public SettlementItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setSettlementInfo must not be called before this point, since the three view fields are
        // still null until these lookups run.
        initView();
    }

    private void initView() {
        settleImage = (ImageView) findViewById(R.id.settlement_image);
        settlementName = (TextView) findViewById(R.id.settlement_name);
        settleType = (TextView) findViewById(R.id.settlement_type);
    }

    public void setSettlementInfo(SettlementModel settlementInfo) {

        // Each size converts dp to pixels for the current density and truncates to int; at density
        // 2.0, 20dp becomes 40px and 26.666666dp becomes 53.33, stored as 53.
        int imgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        int imgMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        int imgMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());

        int hImgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26.666666f, getResources().getDisplayMetrics());

        int hImageMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());

        int hImageMarginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        // A fresh params object per call means margins from an earlier type never carry over;
        // width and height start at zero and each case sets them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);

        int typeId = settlementInfo.getProductType();
        switch (typeId) {
            case 1:
                // The settlementName view shows the product name, and the settleType view shows
                // the settlement name.
                settlementName.setText(settlementInfo.getProductName());
                settleType.setText(settlementInfo.getSettlementName());
                params.width = imgSize;
                params.height = imgSize;
                params.leftMargin = imgMarginLeft;
                params.rightMargin = imgMargin;
                params.gravity = Gravity.CENTER_VERTICAL;
                settleImage.setLayoutParams(params);
                settleImage.setImageResource(b.a(R.drawable.tuan));
                break;
            case 7:
                settlementName.setText(settlementInfo.getProductName());
                settleType.setText(settlementInfo.getSettlementName());
                params.width = imgSize;
                params.height = imgSize;
                params.leftMargin = imgMarginLeft;
                params.rightMargin = imgMargin;
                params.gravity = Gravity.CENTER_VERTICAL;
                settleImage.setLayoutParams(params);
                settleImage.setImageResource(b.a(R.drawable.ding));
                break;
            case 8:
                settlementName.setText(settlementInfo.getProductName());
                settleType.setText(settlementInfo.getSettlementName());
                params.width = imgSize;
                params.height = imgSize;
                params.leftMargin = imgMarginLeft;
                params.rightMargin = imgMargin;
                params.gravity = Gravity.CENTER_VERTICAL;
                settleImage.setLayoutParams(params);
                settleImage.setImageResource(b.a(R.drawable.dian));
                break;
            case 3:
                settlementName.setText(settlementInfo.getProductName());
                settleType.setText(settlementInfo.getSettlementName());
                // Type 3 sets no right margin or gravity, so the icon keeps zero right margin and
                // default alignment, with a 5dp bottom margin.
                params.width = hImgSize;
                params.height = hImgSize;
                params.leftMargin = hImageMarginLeft;
                params.bottomMargin = hImageMarginBottom;
                settleImage.setLayoutParams(params);
                settleImage.setImageResource(b.a(R.drawable.hui));
                break;
            // Unknown types change nothing, so a reused row keeps its previous texts and icon.
            default:
                break;
        }
    }

}
