/*
 * Shows one coupon-style promotion card. It inflates its item layout once, adds it as its only
 * child, and keeps handles to the name, validity and two type labels. Callers can set the card's
 * padding and background, then bind a DPObject with setObjectData.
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

/**
 * 优惠详情展示View，抵用券模式
 */
public class PromotionItemView extends LinearLayout{
    private LayoutInflater inflater;
    private View promotionView;
    private LinearLayout root;
    private TextView promotionName;
    private TextView promotionEffectiveTime;
    private TextView promotionType1;
    private TextView promotionType2;

    public PromotionItemView(Context context) {
        super(context);
        initView(context);
    }

    public PromotionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PromotionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so the layout params on its XML root are dropped,
        // and addView attaches it with default LinearLayout params.
        promotionView = inflater.inflate(R.layout.activity_choose_promotions_item, null);
        root = (LinearLayout) promotionView.findViewById(R.id.root);
        promotionName = (TextView) promotionView.findViewById(R.id.tv_promotion_name);
        promotionEffectiveTime = (TextView) promotionView.findViewById(R.id.tv_promotion_effective_time);
        promotionType1 = (TextView) promotionView.findViewById(R.id.tv_promotion_type1);
        promotionType2 = (TextView) promotionView.findViewById(R.id.tv_promotion_type2);
        addView(promotionView);
    }

    public void setPromotionItemBackgroundColor(String color){
        // Color.parseColor throws IllegalArgumentException for an unrecognised color string.
        root.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * 设置item的整体Padding
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setItemPadding(int left, int top, int right, int bottom) {
        // The padding goes on the inflated inner root, not on this view itself.
        root.setPadding(left, top, right, bottom);
    }

    /**
     * 给item设置对象数据，元素包括标题，名称，有效期，
     * @param data
     */
    public void setObjectData(DPObject data) {
        // A null object leaves all four labels showing their previous text.
        if (data != null) {
            promotionName.setText(data.getString("PromoDetailTitle"));
            // The validity line joins the start time, 至, the end time and 有效, in that order.
            promotionEffectiveTime.setText(data.getString("EffectiveStartTime") + "至" + data.getString("EffectiveEndTime") + "有效");
            promotionType1.setText(data.getString("PromoTypeTitle"));
            promotionType2.setText(data.getString("PromoTypeName"));
        }
    }

    /**
     * 返回整个View，以供展示
     * @return
     */
    public View getPromotionItemView() {
        // Returns the inflated child, which is already attached to this view.
        return promotionView;
    }
}
