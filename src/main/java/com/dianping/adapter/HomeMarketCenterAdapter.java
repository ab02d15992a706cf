/*
 * Lists marketing module groups as rows. Each row shows a header image, a nested list of the
 * group's items and a divider. setData copies the caller's list into a list the adapter owns,
 * drops groups that have no items, refreshes the view and then logs one model-view event per
 * non-null item. getView builds or reuses a row holder, hands the group's items to that row's own
 * MarketCenterItemAdapter, and then loads or clears the header image.
 */
package com.dianping.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dianping.base.widget.MeasuredListView;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragment;
import com.dianping.model.AppMarketingModuleGroup;
import com.dianping.model.AppMarketingModuleItem;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMarketCenterAdapter extends BaseAdapter {
    private Context context;
    /**
     * Created on the first setData and refilled in place afterwards. It stays null until then, so
     * getCount returns 0 and getItem returns null.
     */
    private List<AppMarketingModuleGroup> data;

    static {
        b.a("0d6fb8453ab24a320f33a0be5d5c5a9f");
    }

    public HomeMarketCenterAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AppMarketingModuleGroup> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }

        // The list is filled and then filtered before notifyDataSetChanged, so the list view never
        // sees a group that has no items.
        this.data.clear();
        this.data.addAll(data);
        removeEmpty();
        notifyDataSetChanged();
        // Events are read from the caller's list, not the filtered copy. A dropped group has null
        // or empty items, so it adds no events either way.
        uploadOcean(data);
    }

    /**
     * Writes one view event per non-null item, labelled with the item's itemId as "biz_id" under
     * the page key of HomeMainFragment. For example, two groups with 2 and 3 non-null items give 5
     * events.
     */
    private void uploadOcean(List<AppMarketingModuleGroup> data) {
        if (data != null) {
            for (AppMarketingModuleGroup module : data) {
                if (module == null || module.items == null) continue;

                for (AppMarketingModuleItem item : module.items) {
                    if (item == null) continue;
                    Map<String, Object> labels = new HashMap<>();
                    labels.put("biz_id", String.valueOf(item.itemId));
                    String index = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                    Statistics.getChannel("cbg").writeModelView(index, "b_ue6idb10", labels, "c_8x7udnff");
                }
            }
        }
    }

    private void removeEmpty() {
        if (data != null) {
            // The walk runs backwards so that remove(i) only shifts entries already checked. For
            // example, with size 3 and empty groups at 0 and 1, i=2 is kept, i=1 is removed and
            // then i=0 is removed, leaving one group.
            for (int i = data.size() - 1; i >= 0; i--) {
                AppMarketingModuleGroup group = data.get(i);

                if (group == null || group.items == null || group.items.length == 0) {
                    data.remove(i);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public AppMarketingModuleGroup getItem(int position) {
        if (data != null && position >= 0 && position < data.size()) {
            return data.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its own nested item adapter, attached to its list once. A reused row only
        // gets new data through holder.adapter.setData.
        if (contentView == null){
            contentView = LayoutInflater.from(context).inflate(
                    b.a(R.layout.list_item_market_center_group),
                    parent, false);
            holder = new ViewHolder();
            holder.adapter = new MarketCenterItemAdapter(context);
            holder.itemLv = (MeasuredListView) contentView.findViewById(R.id.lv_market_center_item);
            holder.itemLv.setAdapter(holder.adapter);
            holder.headerIv = (ImageView) contentView.findViewById(R.id.iv_group_title);
            holder.dividerView = contentView.findViewById(R.id.view_divider);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        AppMarketingModuleGroup group = getItem(position);
        // Arrays.asList wraps the group's item array as a fixed-size list. After removeEmpty every
        // stored group has a non-empty items array, so group is null only for a position outside
        // the list.
        holder.adapter.setData(group != null ? Arrays.asList(group.items) : null);

        // With an empty icon URL the header is cleared, so a recycled row does not keep the image it
        // last showed.
        if (group != null && !TextUtils.isEmpty(group.iconUrl)) {
            Picasso.with(context).load(group.iconUrl)
                    .into(holder.headerIv);
        } else {
            Picasso.with(context).cancelRequest(holder.headerIv);
            holder.headerIv.setImageDrawable(null);
        }

        // Only the last row hides its divider. With 3 rows, positions 0 and 1 show it and position
        // 2 hides it.
        holder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return contentView;
    }

    /**
     * Built once per inflated row and kept as the row's tag, so findViewById runs only at inflate
     * time.
     */
    static class ViewHolder {
        MarketCenterItemAdapter adapter;
        MeasuredListView itemLv;
        ImageView headerIv;
        View dividerView;
    }
}
