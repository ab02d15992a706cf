/*
 * Item view for one promotion. It inflates a separate layout, adds it as its only child, and fills
 * the child's text fields from a DPObject. The color and padding setters act on the inner root
 * layout rather than on this view, and getPromotionItemView hands out the inflated child.
 */
package com.dianping.merchant.marketing.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.market_dppos.R;

public class TuanGouPromotionItemView extends LinearLayout
{
    private TextView tuangouPromotionTitle;
    private TextView tuangouPromotionUseLimit;
    private TextView tuangoupromotionEffectiveTime;
    private TextView tuangouPromotionAmount;
    private TextView tuangoupromotionType;

    private LinearLayout root;

    private LayoutInflater inflater;
    private View tuangouPromotionView;

    public TuanGouPromotionItemView(Context context)
    {
        super(context);
        initView(context);
    }

    public TuanGouPromotionItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public TuanGouPromotionItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout's root element does not get its layout_
        // attributes applied. The addView below then gives it this LinearLayout's default layout
        // params.
        tuangouPromotionView = inflater.inflate(R.layout.activity_choose_tuan_gou_promotions_item, null);

        root = (LinearLayout) tuangouPromotionView.findViewById(R.id.root);
        tuangouPromotionTitle = (TextView) tuangouPromotionView.findViewById(R.id.tv_tuangou_promotion_title);
        tuangouPromotionUseLimit = (TextView) tuangouPromotionView.findViewById(R.id.tv_tuangou_promotion_uselimit);
        tuangoupromotionEffectiveTime = (TextView) tuangouPromotionView.findViewById(R.id.tv_tuangou_promotion_effective_time);
        tuangouPromotionAmount = (TextView) tuangouPromotionView.findViewById(R.id.tv_tuangou_promotion_amount);
        tuangoupromotionType = (TextView) tuangouPromotionView.findViewById(R.id.tv_tuangou_promotion_type);

        addView(tuangouPromotionView);
    }

    public void setPromotionItemBackgroundColor(String color)
    {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // an unknown color name or malformed hex.
        root.setBackgroundColor(Color.parseColor(color));
    }

    public void setItemPadding(int left, int top, int right, int bottom)
    {
        // Padding goes on the inner root, so it sits inside any background color set on that same
        // root.
        root.setPadding(left, top, right, bottom);
    }

    public void setObjectData(DPObject giftDPObject)
    {
        // A null object leaves every field showing its previous text.
        if(giftDPObject != null)
        {
            tuangouPromotionTitle.setText(giftDPObject.getString("GiftTitle"));
            tuangouPromotionUseLimit.setText(giftDPObject.getString("UseLimit"));
            tuangoupromotionEffectiveTime.setText(giftDPObject.getString("EffectiveTime"));
            // The amount is shown after a yuan sign, so DiscountAmount 20 gives ￥20.
            tuangouPromotionAmount.setText("￥" + giftDPObject.getString("DiscountAmount"));
            tuangoupromotionType.setText(giftDPObject.getString("GiftTypeName"));
        }
    }

    /**
     * Returns the inflated child, not this wrapper view.
     */
    public View getPromotionItemView()
    {
        return tuangouPromotionView;
    }
}
