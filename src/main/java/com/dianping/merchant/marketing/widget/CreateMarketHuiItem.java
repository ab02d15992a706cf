/*
 * Builds a table row that pairs a clickable title item with a detail frame holding three
 * alternative promotion views. Each show method makes the frame and one view visible, hides the
 * other two and binds the DPObject to the visible view. hideDetail hides only the frame and leaves
 * the inner views as they were. The title and subtitle can come from XML attributes.
 */
package com.dianping.merchant.marketing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.TableView;
import com.dianping.market_dppos.R;
import com.dianping.utils.PXUtils;
import com.dianping.widget.view.NovaBasicSingleItem;

public class CreateMarketHuiItem extends TableView {

    NovaBasicSingleItem basicSingleItem;
    FrameLayout detailFrameLayout;
    TuanGouPromotionItemView tuanGouPromotionItemView;
    TuanGouSaleNowItemView tuanGouSaleNowItemView;
    PromotionItemView promotionItemView;
    /**
     * Kept by initView for the dp-to-pixel conversions in the show methods.
     */
    Context mContext;

    public CreateMarketHuiItem(Context context) {
        super(context);
        initView(context);
    }

    public CreateMarketHuiItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs first, so basicSingleItem exists before the XML title and subtitle are
        // applied to it.
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CreateMarketHuiItem);
        String title = a.getString(R.styleable.CreateMarketHuiItem_CreateMarketHuiItemTitle);
        String subTitle = a.getString(R.styleable.CreateMarketHuiItem_CreateMarketHuiItemSubTitle);
        // The TypedArray is recycled right after its two strings are read, as TypedArray requires.
        a.recycle();
        basicSingleItem.setTitle(title);
        basicSingleItem.setSubTitle(subTitle);
    }

    /**
     * A subclass can supply another layout here, provided it contains every id that initView looks
     * up.
     */
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.create_market_hui_item, this);
    }

    void initView(Context context) {
        mContext = context;
        inflateLayout(context);
        basicSingleItem = (NovaBasicSingleItem) findViewById(R.id.item);
        detailFrameLayout = (FrameLayout) findViewById(R.id.detail);
        promotionItemView = (PromotionItemView) findViewById(R.id.diyongquan);
        tuanGouPromotionItemView = (TuanGouPromotionItemView) findViewById(R.id.youhui);
        tuanGouSaleNowItemView = (TuanGouSaleNowItemView) findViewById(R.id.lijian);
    }

    /**
     * Clicks go only to the inner title item, so the detail frame does not react to this listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        basicSingleItem.setOnClickListener(l);
    }

    public void showCoupon(DPObject data) {
        detailFrameLayout.setVisibility(VISIBLE);
        promotionItemView.setVisibility(VISIBLE);
        tuanGouPromotionItemView.setVisibility(GONE);
        tuanGouSaleNowItemView.setVisibility(GONE);
        // Sets 10dp left and right and 15dp top and bottom, each converted to pixels for this
        // context.
        promotionItemView.setItemPadding(PXUtils.dip2px(mContext, 10), PXUtils.dip2px(mContext, 15), PXUtils.dip2px(mContext, 10), PXUtils.dip2px(mContext, 15));
        // Gives the coupon card a white background.
        promotionItemView.setPromotionItemBackgroundColor("#ffffff");
        promotionItemView.setObjectData(data);
    }

    public void showVoucher(DPObject data) {
        detailFrameLayout.setVisibility(VISIBLE);
        tuanGouPromotionItemView.setVisibility(VISIBLE);
        promotionItemView.setVisibility(GONE);
        tuanGouSaleNowItemView.setVisibility(GONE);
        tuanGouPromotionItemView.setItemPadding(PXUtils.dip2px(mContext, 10), PXUtils.dip2px(mContext, 15), PXUtils.dip2px(mContext, 10), PXUtils.dip2px(mContext, 15));
        tuanGouPromotionItemView.setPromotionItemBackgroundColor("#ffffff");
        tuanGouPromotionItemView.setObjectData(data);
    }

    public void showSaleNow(DPObject data) {
        detailFrameLayout.setVisibility(VISIBLE);
        tuanGouSaleNowItemView.setVisibility(VISIBLE);
        tuanGouPromotionItemView.setVisibility(GONE);
        promotionItemView.setVisibility(GONE);
        // Unlike the other two views, the sale-now view gets no padding or background override.
        tuanGouSaleNowItemView.setObjectData(data);
    }

    public void hideDetail() {
        // Only the outer frame is hidden; the next show call makes it visible again.
        detailFrameLayout.setVisibility(GONE);
    }
}
