/*
 * Item view for one deal-sale row. It inflates its layout straight into itself with 10dp of
 * horizontal padding and fills the status, picture, title, prices and dates from a DPObject. Every
 * constructor runs initView, so the fields are set before setObjectData can be called.
 */
package com.dianping.merchant.marketing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.market_dppos.R;
import com.dianping.utils.PXUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TuanGouSaleNowItemView extends LinearLayout
{
    private View tuangouSaleNowView;
    private TextView labelStatus, saleName, salePrice, tuangouPrice, startTime, endTime;
    private ImageView picture;

    public TuanGouSaleNowItemView(Context context)
    {
        super(context);
        initView(context);
    }

    public TuanGouSaleNowItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public TuanGouSaleNowItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        setPadding(PXUtils.dip2px(getContext(), 10f), 0, PXUtils.dip2px(getContext(), 10f), 0);
        // With attachToRoot true, inflate returns the root, so tuangouSaleNowView is this view
        // itself and the lookups below search its newly added children.
        tuangouSaleNowView = LayoutInflater.from(context).inflate(R.layout.item_tuangou_sale_rightnow, this, true);

        labelStatus = (TextView) tuangouSaleNowView.findViewById(R.id.labeltv_status);
        picture = (ImageView) tuangouSaleNowView.findViewById(R.id.picture);
        saleName = (TextView) tuangouSaleNowView.findViewById(R.id.tv_sale_name);
        salePrice = (TextView) tuangouSaleNowView.findViewById(R.id.tv_sale_price);
        tuangouPrice = (TextView) tuangouSaleNowView.findViewById(R.id.tv_tuangou_price);
        startTime = (TextView) tuangouSaleNowView.findViewById(R.id.tv_start_time);
        endTime = (TextView) tuangouSaleNowView.findViewById(R.id.tv_end_time);
    }

    public void setObjectData(DPObject dpObject)
    {
        if(dpObject != null)
        {
            // Only a ReducerStatus of 1 picks the first label; 0, 2 or any other value shows the
            // second.
            labelStatus.setText(dpObject.getInt("ReducerStatus") == 1 ? "促销中" : "未开始");
            // Universal Image Loader fetches the image by URL and sets it into picture once it is
            // loaded, without blocking this call.
            ImageLoader.getInstance().displayImage(dpObject.getString("DealPicUrl"), picture);
            saleName.setText(dpObject.getString("PromoTitleDesc"));
            // Both prices arrive as strings and get a yuan sign in front, so a PromoPrice of 9.9
            // shows as ￥9.9.
            salePrice.setText("￥" + dpObject.getString("PromoPrice"));
            tuangouPrice.setText("￥" + dpObject.getString("DealPrice"));
            startTime.setText(dpObject.getString("ReducerBeginDate"));
            endTime.setText(dpObject.getString("ReducerEndDate"));
        }
    }
}
