/*
 * Renders a deal share card. loadTemplate fetches the deal image with Picasso from its
 * size-stripped URL, and the inherited BitmapLoadTarget hands the bitmap to renderTemplate.
 * renderTemplate fills the inflated layout with name, address and price text and returns a
 * snapshot of the view through the callback. When too little deal information is present, the
 * fetched image itself is returned instead of a card.
 */
package com.sankuai.android.share.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.util.ImageUrlUtil;
import com.sankuai.android.share.util.TextViewUtil;
import com.squareup.picasso.Picasso;

public class DealTemplate extends ShareTemplate {

    static {
        com.meituan.android.paladin.b.a("bdf3c8851556a49764a2be6a02e526d9");
    }

    private View rootView;

    private ImageView backImage;

    private TextView poiNameView;

    private TextView groupNameView;

    private TextView addressView;

    private TextView landMarkView;

    private TextView groupPriceView;

    private TextView marketPriceView;

    public DealTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Inflated without a parent, so the view is never attached; captureViewBitmap measures and
        // draws it off-screen.
        rootView = LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.share_deal_template_layout), null);
        backImage = (ImageView) rootView.findViewById(R.id.img_back);
        poiNameView = (TextView) rootView.findViewById(R.id.poi_name);
        groupNameView = (TextView) rootView.findViewById(R.id.group_name);
        addressView = (TextView) rootView.findViewById(R.id.address_name);
        landMarkView = (TextView) rootView.findViewById(R.id.land_market_name);
        groupPriceView = (TextView) rootView.findViewById(R.id.group_price);
        marketPriceView = (TextView) rootView.findViewById(R.id.market_price);
    }

    @Override
    protected void renderTemplate(MiniProgramBaseBean bean, Bitmap bitmap, TemplateCallback callback) {
        //如果信息不全就不绘制模板，直接将图片本身作为分享的图片
        if (isInsufficientDealInfo(bean)) {
            if (callback != null) {
                callback.onLoadSucceeded(bitmap);
            }
            return;
        }
        backImage.setImageBitmap(bitmap);
        TextViewUtil.setText(poiNameView, bean.dealPoiName);
        // Unlike the other fields, the group name is set directly rather than through
        // TextViewUtil.
        groupNameView.setText(bean.dealGroupName);
        TextViewUtil.setText(addressView, bean.addressName);
        TextViewUtil.setText(landMarkView, bean.landMarkName);
        TextViewUtil.setText(groupPriceView, bean.dealGroupPrice);
        TextViewUtil.setText(marketPriceView, bean.dealMarketPrice);

        if (callback != null) {
            // The snapshot shows the text just set, since captureViewBitmap measures and lays out
            // the view synchronously.
            callback.onLoadSucceeded(captureViewBitmap(rootView));
        }
    }

    @Override
    public void loadTemplate(MiniProgramBaseBean bean, TemplateCallback callback) {
        Picasso.with(context).load(ImageUrlUtil.removeSizeSuffix(bean.imageUrl)).into(new BitmapLoadTarget(bean, callback));
    }

    /**
     * Counts three groups, each met by either of its two fields: name, location, price. Example:
     * only dealPoiName and dealGroupPrice set gives count 2, so the card is drawn; only
     * dealPoiName gives 1 and the raw image is used.
     */
    private boolean isInsufficientDealInfo(MiniProgramBaseBean bean) {
        //必要信息：poiName或者groupName、价格信息、地址信息三个中有两个不为空
        int count = 0;
        if (!TextUtils.isEmpty(bean.dealPoiName) || !TextUtils.isEmpty(bean.dealGroupName)) {
            count++;
        }
        if (!TextUtils.isEmpty(bean.addressName) || !TextUtils.isEmpty(bean.landMarkName)) {
            count++;
        }
        if (!TextUtils.isEmpty(bean.dealGroupPrice) || !TextUtils.isEmpty(bean.dealMarketPrice)) {
            count++;
        }
        if (count < 2) {
            return true;
        }
        return false;
    }
}
