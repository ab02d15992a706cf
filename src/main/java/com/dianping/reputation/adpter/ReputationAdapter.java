/*
 * Binds one review-summary row: a DPObject's average score, review count with the 条评价 suffix, deal
 * title, price with a ￥ prefix and sale start date go into text views, and the arrow image is
 * shown only when ReviewAmount is positive.
 */
package com.dianping.reputation.adpter;

import android.content.Context;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.BaseItemAdapter;
import com.dianping.merchant.shoplist.iterface.ShopListPager;
import com.dianping.merchant.shoplist.utils.ViewHolder2;
import com.meituan.android.paladin.b;

public class ReputationAdapter extends BaseItemAdapter {

    static {
        b.a("909e9a2fff15f12782d4bdf804c9f39d");
    }

    public ReputationAdapter(Context context, int widgetID,
                             ShopListPager cacheAgent) {
        super(context, widgetID, cacheAgent);
    }

    @Override
    protected void bindItem(ViewHolder2 viewHolder, Object objData) {
        // The cast expects every item handed to bindItem to be a DPObject; any other type throws
        // ClassCastException.
        DPObject obj = (DPObject) objData;
        viewHolder.setText2(R.id.score_textView, obj.getString("AvgScore"))
                .setText2(R.id.comment_count_textView, obj.getInt("ReviewAmount") + "条评价")
                .setText2(R.id.comment_quan_title, obj.getString("DealGroupShortTitle"))
                .setText2(R.id.comment_quan_price, "￥" + obj.getString("Price"))
                .setText2(R.id.comment_quan_date, obj.getString("SaleBeginDate"));
        // INVISIBLE rather than GONE keeps the arrow's space in the row; e.g. ReviewAmount 0 hides
        // it, 3 shows it.
        if (obj.getInt("ReviewAmount") <= 0)
            viewHolder.findView(R.id.arrow_imageview).setVisibility(View.INVISIBLE);
        else
            viewHolder.findView(R.id.arrow_imageview).setVisibility(View.VISIBLE);
    }
}
