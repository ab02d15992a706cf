/*
 * Abstract list adapter that builds every row from one layout resource. getDPItemView gets a
 * holder from ViewHolder2, looks up the item for the position, hands both to the subclass's
 * bindItem and returns the holder's root view. Paging is forwarded to the ShopListPager given at
 * construction.
 */
package com.dianping.merchant.t.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.merchant.shoplist.iterface.ShopListPager;
import com.dianping.merchant.shoplist.utils.ViewHolder2;
import com.dianping.widget.view.BaseDPAdapter;

public abstract class BaseItemAdapter extends BaseDPAdapter {
    protected Context context;
    protected int layoutId;
    protected ShopListPager dataSource;
    protected LayoutInflater inflater;

    public BaseItemAdapter(Context context, int layoutId, ShopListPager shopListService) {
        this.context = context;
        this.layoutId = layoutId;
        this.dataSource = shopListService;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDPItemView(int position, View convertView, ViewGroup parent) {
        // The recycled view and layoutId both go to ViewHolder2.get, so all rows share the single
        // layout passed to the constructor.
        ViewHolder2 viewHolder = ViewHolder2.get(context, convertView, parent, layoutId, position);
        Object item = getItem(position);
        bindItem(viewHolder, item);
        return viewHolder.getRootView();
    }

    /**
     * The data is whatever getItem returns for the position, so implementations cast it
     * themselves.
     */
    protected abstract void bindItem(ViewHolder2 viewHolder, Object data);

    @Override
    public void loadNextData(int nextStart) {
        dataSource.loadNextData(nextStart);
    }
}
