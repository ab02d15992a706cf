/*
 * Binds each deal-group record to a row: average score, review count with a 条评价 suffix, short
 * title, price prefixed with ￥, and sale start date.
 */
package com.dianping.merchant.t.adpter;

import android.content.Context;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.merchant.t.utils.CommonViewHolder;
import com.meituan.android.paladin.b;

public class DealGroupAdapter extends CommonAdapter {
    static {
        b.a("7072167b0b3930f759ee3fee3cdbb881");
    }

    public DealGroupAdapter(Context context, int layoutId, TuanCommonDataLoader dataLoader) {
        super(context, layoutId, dataLoader);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object t) {
        // Items are cast to DPObject, so every entry in the list must be one.
        DPObject dpObject = (DPObject) t;
        holder.setText(R.id.score_textView, dpObject.getString("AvgScore"))
                .setText(R.id.comment_count_textView, dpObject.getInt("ReviewAmount") + "条评价")
                .setText(R.id.comment_quan_title, dpObject.getString("DealGroupShortTitle"))
                .setText(R.id.comment_quan_price, "￥" + dpObject.getString("Price"))
                .setText(R.id.comment_quan_date, dpObject.getString("SaleBeginDate"));
        // The arrow shows only when there are reviews. For a ReviewAmount of 0 the row reads 0条评价
        // and the arrow is INVISIBLE, which keeps its layout space so the row does not shift. Both
        // branches set visibility because a recycled row keeps whatever it had before.
        if (dpObject.getInt("ReviewAmount") <= 0) {
            holder.getView(R.id.arrow_imageview).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.arrow_imageview).setVisibility(View.VISIBLE);
        }
    }
}
