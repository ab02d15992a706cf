/*
 * Shows marketing items as pages of a recycling pager. Each page has a network picture, a group
 * name and a description. setData copies the caller's list into an owned list, removes null
 * entries, refreshes, and logs one view event per non-null item. Tapping a page's picture logs a
 * click event and, if the item has a btnUrl, starts an ACTION_VIEW intent for that URL from the
 * adapter's context.
 */
package com.dianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragment;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.model.AppMarketingModuleItem;
import com.dianping.widget.RecyclingPagerAdapter;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMarketCenterNewAdapter extends RecyclingPagerAdapter {
    private Context context;
    private List<AppMarketingModuleItem> data;

    static {
        b.a("851fee1122be34902bcde4822166f8de");
    }

    public HomeMarketCenterNewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Goes through setData, so the copy, the null filtering and the view events also apply at
     * construction.
     */
    public HomeMarketCenterNewAdapter(List<AppMarketingModuleItem> items, Context context) {
        this.context = context;
        setData(items);
    }

    public void setData(List<AppMarketingModuleItem> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }

        // The owned list is cleared and refilled, never replaced, so later calls reuse the same
        // list object.
        this.data.clear();
        this.data.addAll(data);
        removeEmpty();
        notifyDataSetChanged();
        // Null items are skipped here just as removeEmpty drops them, so the number of events
        // equals the number of pages. For example, [a, null, b] gives 2 pages and 2 events.
        uploadOcean(data);
    }

    private void uploadOcean(List<AppMarketingModuleItem> data) {
        if (data != null) {
            for (AppMarketingModuleItem item : data) {
                if (item == null) {
                    continue;
                }
                Map<String, Object> labels = new HashMap<>();
                labels.put("biz_id", String.valueOf(item.itemId));
                String index = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                Statistics.getChannel("cbg").writeModelView(index, "b_ue6idb10", labels, "c_8x7udnff");

            }
        }
    }

    /**
     * Drops null items only. Items with empty fields are kept.
     */
    private void removeEmpty() {
        if (data != null) {
            // The walk runs backwards so that removing index i never shifts an entry that has not
            // been checked yet.
            for (int i = data.size() - 1; i >= 0; i--) {
                AppMarketingModuleItem item = data.get(i);
                if (item == null) {
                    data.remove(i);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return (data != null) ? data.size() : 0;
    }

    /**
     * Returns null for any position outside the list. getView binds nothing in that case.
     */
    public AppMarketingModuleItem getItem(int position) {
        if (data != null && position >= 0 && position < data.size()) {
            return data.get(position);
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(b.a(R.layout.list_item_market_center_group_new),
                    container, false);
            holder = new ViewHolder();

            holder.imageView = (DPNetworkImageView) convertView.findViewById(R.id.market_pic);
            holder.groupView = (TextView) convertView.findViewById(R.id.market_group);
            holder.desView = (TextView) convertView.findViewById(R.id.market_des);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppMarketingModuleItem item = getItem(position);
        // Binding happens only for a non-null item. Since null entries were removed, this fails
        // only for a position outside the list.
        if (item != null) {
            // With an empty picUrl the image view is cleared.
            if (!TextUtils.isEmpty(item.picUrl)) {
                holder.imageView.setImage(item.picUrl);
            } else {
                holder.imageView.setImage((String) null);
            }

            // Each bind sets a new listener that captures this item. It replaces the listener a
            // recycled page held for its previous item.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> labels = new HashMap<>();
                    labels.put("biz_id", String.valueOf(item.itemId));
                    String index = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                    // The click is logged before the URL check, so it is recorded even when btnUrl
                    // is empty and nothing opens.
                    Statistics.getChannel("cbg").writeModelClick(index, "b_pieds9vi", labels, "c_8x7udnff");
                    if (TextUtils.isEmpty(item.btnUrl)) {
                        return;
                    }
                    // Uri.parse takes the URL as given, and the intent is started on the adapter's
                    // context.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.btnUrl));
                    context.startActivity(intent);
                }
            });
            holder.groupView.setText(item.groupName);
            holder.desView.setText(item.desc);
        }

        return convertView;
    }

    /**
     * Built once per inflated page and kept as the view's tag.
     */
    class ViewHolder {
        DPNetworkImageView imageView;
        TextView groupView;
        TextView desView;
    }

}
