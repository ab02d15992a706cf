/*
 * Shows a read-only list of shop names. The constructor copies the given shops into the adapter's
 * own list. Each row inflates the shared shop-row layout, hides its status text and checkbox, and
 * shows the shop's "ShopName" string. Rows are reused through a holder kept in the view's tag.
 */
package com.dianping.merchant.membercard.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;

import java.util.ArrayList;
import java.util.List;

public class ShopListNoSelectAdapter extends BaseAdapter {
    MerchantActivity activity;
    /**
     * The list holds its own copy of the shop references, so later adds or removals on the
     * caller's list do not change the rows shown.
     */
    ArrayList<DPObject> mShopList = new ArrayList<DPObject>();
    String status;

    public ShopListNoSelectAdapter(List<DPObject> shopList, MerchantActivity activity) {
        this.activity = activity;
        mShopList.clear();
        mShopList.addAll(shopList);
    }

    @Override
    public int getCount() {
        return mShopList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BasicViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.welife_order_shop_list_item, parent, false);
            viewHolder = new BasicViewHolder();

            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            // The status text and checkbox are hidden only when a row is first inflated. A
            // recycled row keeps them hidden because it always comes from this same branch.
            convertView.findViewById(R.id.statusDesc).setVisibility(View.GONE);
            convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BasicViewHolder) convertView.getTag();
        }
        DPObject obj = (DPObject) getItem(position);
        String shopName = obj.getString("ShopName");
        viewHolder.title.setText(shopName);
        return convertView;
    }

    private class BasicViewHolder {
        public TextView title;
        private TextView statusDesc;
    }
}
