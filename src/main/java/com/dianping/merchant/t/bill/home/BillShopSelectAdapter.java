/*
 * Renders the settlement shop rows for the selection screen, with a check mark on the shop that is
 * already chosen. Rows are inflated through the activity held in context, so that context must be
 * a DPActivity.
 */
package com.dianping.merchant.t.bill.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.app.DPActivity;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.meituan.android.paladin.b;

public class BillShopSelectAdapter extends ShopListAdapter{

    static {
        b.a("3a7e7412746e8782ea0a1d5568ce0ab6");
    }

    public BillShopSelectAdapter(ShopListAdapterImpl paramShopAdapterInterface, int paramInt, Context paramContext) {
        super(paramShopAdapterInterface, paramInt,paramContext);
    }

    @Override
    public View getDPItemView(int position, View convertView, ViewGroup parent) {
        BasicViewHolder holder;
        if (convertView == null) {
            convertView = ((DPActivity) context).getLayoutInflater().inflate(b.a(R.layout.base_list_item), parent,
                    false);
            holder = new BasicViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (BasicViewHolder) convertView.getTag();
        }
        DPObject d = (DPObject) getItem(position);
        // The image is hidden first, so a recycled row that showed the mark loses it when bound to
        // another shop.
        holder.imageView.setVisibility(View.GONE);
        // The mark appears only where SettleShopId equals the shopId held by the base adapter.
        if (shopId == d.getInt("SettleShopId")) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(b.a(R.drawable.shop_list_item_selected));
        }
        holder.textView.setText(d.getString("SettleShopName"));
        return convertView;
    }

    /**
     * Holds the two views of a row so they are looked up once per inflated view.
     */
    public class BasicViewHolder {
        public TextView textView;
        private ImageView imageView;
    }
}
