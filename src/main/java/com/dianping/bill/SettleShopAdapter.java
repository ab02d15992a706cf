/*
 * Renders the rows of a shop list for settle shops. Each row reuses its view through a holder,
 * shows "SettleShopName", and shows a selected mark when the row's "SettleShopId" equals the
 * inherited selectedShopId.
 */
package com.dianping.bill;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.app.DPActivity;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.shoplist.impl.ShopListCallback;

public class SettleShopAdapter extends ShopListAdapter {

    static {
        com.meituan.android.paladin.b.a("54bb0d6facbf59dd5906937cb5e78336");
    }

    public SettleShopAdapter(ShopListCallback shopListCallback, int i,
                             Context context) {
        super(shopListCallback, i, context);
    }

    @Override
    public View getDPItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            // The adapter's context must be a DPActivity here, or the cast throws.
            convertView = ((DPActivity)context).getLayoutInflater().inflate(
                    com.meituan.android.paladin.b.a(R.layout.base_list_item), parent, false);
            holder = new ViewHolder2();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was stored in its tag when it was first
            // inflated.
            holder = (ViewHolder2) convertView.getTag();
        }

        DPObject shop = (DPObject) getItem(position);

        // The mark is hidden first because a recycled row may still show it from the shop it
        // displayed before.
        holder.imageView.setVisibility(View.GONE);
        // For example, with selectedShopId 7, only the row whose "SettleShopId" is 7 shows the
        // mark.
        if (selectedShopId == shop.getInt("SettleShopId")) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView
                    .setImageResource(com.meituan.android.paladin.b.a(R.drawable.shop_list_item_selected));
        }

        holder.titleView.setText(shop.getString("SettleShopName"));

        return convertView;
    }

    public class ViewHolder2 {
        public TextView titleView;
        private ImageView imageView;

    }

}
