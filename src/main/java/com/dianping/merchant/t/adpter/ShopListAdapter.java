/*
 * Shows shops as one-line rows titled with the shop name plus its branch in parentheses. A check
 * image appears only on the row whose ShopId equals selectedShopId. Rows reuse a ViewHolder stored
 * as the view's tag, and paging is forwarded to the ShopListCallback as getShopList(nextStart).
 */
package com.dianping.merchant.t.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.app.DPActivity;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.shoplist.impl.ShopListCallback;
import com.dianping.widget.view.BaseDPAdapter;

public class ShopListAdapter extends BaseDPAdapter {
    ShopListCallback shopListService;
    /**
     * Compared with each row's ShopId when the row is bound, so a change shows only on rows bound
     * after it.
     */
    public int selectedShopId;
    public Context context;

    static {
        com.meituan.android.paladin.b.a("c124f600f8dd278395ef9bee67376239");
    }

    public class ViewHolder {
        public TextView titleView;
        private ImageView imageView;
    }

    public ShopListAdapter(ShopListCallback shopList, int shopId, Context context) {
        this.shopListService = shopList;
        this.selectedShopId = shopId;
        this.context = context;
    }

    @Override
    public View getDPItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The cast requires context to be a DPActivity. Passing false keeps the new row
            // detached so the list can add it itself.
            convertView = ((DPActivity)context).getLayoutInflater().inflate(
                    com.meituan.android.paladin.b.a(R.layout.base_list_item), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set as its tag on creation, so the
            // findViewById lookups are skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DPObject shop;
        shop = (DPObject) getItem(position);
        String shopName = shop.getString("ShopName");
        String branchName = shop.getString("BranchName");
        // Example: ShopName "Cafe" with BranchName "East" gives "Cafe(East)". A null or empty
        // branch leaves the name unchanged.
        if (!TextUtils.isEmpty(branchName))
            shopName += "(" + branchName + ")";
        // The image is hidden first because a recycled row may still show the mark from the shop
        // it displayed before.
        viewHolder.imageView.setVisibility(View.GONE);
        // Mark the currently selected shop
        if (selectedShopId == shop.getInt("ShopId")) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.imageView
                    .setImageResource(com.meituan.android.paladin.b.a(R.drawable.list_item_selected_new));
        }
        viewHolder.titleView.setText(shopName);
        return convertView;
    }

    @Override
    public void loadNextData(int nextStart) {
        shopListService.getShopList(nextStart);
    }

}
