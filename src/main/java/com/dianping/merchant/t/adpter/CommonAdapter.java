/*
 * Base list adapter that turns each item into a row through a reusable view holder and forwards
 * paging to an injected loader. getDPItemView gets or builds the holder for the fixed item layout,
 * lets the subclass fill it in convert, and returns the holder's view. loadNextData passes the
 * requested start offset straight to the loader.
 */
package com.dianping.merchant.t.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.merchant.t.utils.CommonViewHolder;
import com.dianping.widget.view.BaseDPAdapter;

public abstract class CommonAdapter extends BaseDPAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mItemLayoutId;
    protected TuanCommonDataLoader mCommonDataLoader;

    public CommonAdapter(Context context, int itemLayoutId, TuanCommonDataLoader dataLoader) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
        mCommonDataLoader = dataLoader;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getDPItemView(int position, View convertView, ViewGroup parent) {
        final CommonViewHolder holder = CommonViewHolder.getViewHolder(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Subclasses bind one item into the holder's views, and they must know the item's concrete
     * type.
     */
    protected abstract void convert(CommonViewHolder holder, Object t);

    @Override
    public void loadNextData(int start) {
        mCommonDataLoader.loadNextData(start);
    }
}
