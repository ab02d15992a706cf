/*
 * Renders each shop row in a shop-picker list on top of ShopListAdapter. The row's title joins the
 * shop name and branch name, and a check icon appears only on the row whose ShopId equals the id
 * passed in. Views are recycled through a BasicViewHolder that is stored in each row's tag.
 */
package com.dianping.merchant.bizcompass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.DPActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;

public class BizcompassShopListAdapter extends ShopListAdapter {

    ShopListAdapterImpl shopListAdapter;
    String shopId;

    public BizcompassShopListAdapter(ShopListAdapterImpl shopListAdapter, String shopId, Context context) {
        super(shopListAdapter, -1, context);
        this.shopListAdapter = shopListAdapter;
        this.shopId = shopId;
        this.context = context;
    }

    @Override
    public View getDPItemView(int position, View convertView, ViewGroup parent) {
        BasicViewHolder viewHolder;

        // A new row is inflated and its holder is attached only when there is no recycled view, so
        // later calls reuse the same two child lookups.
        if (convertView == null) {
            convertView = ((DPActivity)context).getLayoutInflater().inflate(R.layout.base_list_item, parent, false);

            viewHolder = new BasicViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BasicViewHolder) convertView.getTag();
        }

        DPObject obj = (DPObject) getItem(position);

        String shopName = obj.getString("ShopName");
        String branchName = obj.getString("BranchName");

        // Example: ShopName "A" with BranchName "B" shows "A(B)", while an empty or null branch
        // leaves just "A".
        if (!TextUtils.isEmpty(branchName)) {
            shopName = shopName + "(" + branchName + ")";
        }

        // The icon is hidden first because a recycled row may still show the check left over from
        // a different shop.
        viewHolder.imageView.setVisibility(View.GONE);
        if (shopId.equals(obj.getString("ShopId"))) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageResource(R.drawable.list_item_selected);
        }

        viewHolder.textView.setText(shopName);

        return convertView;
    }

    public class BasicViewHolder {
        public TextView textView;
        private ImageView imageView;
    }
}
