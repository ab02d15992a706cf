/*
 * A RecyclerView adapter for a page of marketing items with a caller-supplied header view in
 * front. The constructor builds an owned list: a placeholder item marked isEmpty comes first,
 * followed by the caller's non-null items. getItemViewType maps the placeholder to TYPE_EMPTY,
 * which onCreateViewHolder wraps in the header view. Every other row inflates the item layout,
 * binds its icon, label, title and subtitle, and registers the adapter as its click listener.
 * onClick reads the row's adapter position from a tag, opens the item's btnUrl and logs a click
 * under MarketCenterActivity's page key.
 */
package com.dianping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.activity.MarketCenterActivity;
import com.dianping.dppos.R;
import com.dianping.model.AppMarketingModuleItem;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketCenterPageAdapter extends RecyclerView.Adapter<MarketCenterPageAdapter.ViewHolder>
        implements View.OnClickListener {
    /**
     * Used for rows that bind an item's icon, label and text.
     */
    private static final int TYPE_NORMAL = 1;
    /**
     * Used for null or isEmpty items, which get the header view.
     */
    private static final int TYPE_EMPTY = 2;

    private Context context;
    private List<AppMarketingModuleItem> data;
    /**
     * The same view instance is used for every TYPE_EMPTY holder.
     */
    private View headerView;

    static {
        b.a("c7017fbafc8d93d8a186100ee8ee46ae");
    }

    public MarketCenterPageAdapter(Context context, List<AppMarketingModuleItem> data, View headerView) {
        this.context = context;
        this.headerView = headerView;
        // data is set here and never replaced, so later methods use it without a null check.
        addEmpty(data);
    }

    // Position 0 holds an empty placeholder item that is rendered with the header view.
    private void addEmpty(List<AppMarketingModuleItem> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }

        AppMarketingModuleItem item = new AppMarketingModuleItem();
        item.isEmpty = true;
        // The placeholder goes in first, so real items start at index 1. For example, a caller
        // list [a, null, b] becomes [placeholder, a, b], with 3 rows.
        this.data.add(0, item);

        if (data != null) {
            for (AppMarketingModuleItem dataItem : data) {
                if (dataItem != null) {
                    this.data.add(dataItem);
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every empty-type holder wraps the same headerView instance. Null entries in the caller's
        // list are skipped when the data is added, so only the placeholder gets that view.
        return (viewType == TYPE_EMPTY) ? new ViewHolder(
                headerView,
                true) :
                new ViewHolder(
                        LayoutInflater.from(context).inflate(
                                b.a(R.layout.list_item_market_center_item),
                                parent, false),
                        false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions come from the RecyclerView and stay within getItemCount, the size of this
        // list.
        AppMarketingModuleItem item = data.get(position);

        // Skipping the placeholder is required. Its holder was built with isEmpty true, so all its
        // view fields are null and registerListener would fail on baseView.
        if (item != null && !item.isEmpty) {
            Picasso.with(context).load(item.iconUrl).into(holder.iconView);
            Picasso.with(context).load(TextUtils.isEmpty(item.labelUrl) ? null : item.labelUrl).into(holder.labelView);
            holder.titleView.setText(item.name);
            holder.subTitleView.setText(item.desc);

            // Re-registers on each bind, so the tag always matches the position just bound.
            holder.registerListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        AppMarketingModuleItem item = data.get(position);
        return (item == null || item.isEmpty) ? TYPE_EMPTY : TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag(R.id.tag_index) instanceof Integer) {
            int index = (int) v.getTag(R.id.tag_index);
            // The tag is an index into the same list that holds the placeholder, so no offset is
            // needed. Index 0 would be the placeholder, and the isEmpty check below ignores it.
            AppMarketingModuleItem item = data.get(index);

            if (item != null && !item.isEmpty) {
                TitansIntentUtils.startActivity(context, item.btnUrl);

                Map<String, Object> labels = new HashMap<>();
                labels.put("biz_id", String.valueOf(item.itemId));
                String page = AppUtil.generatePageInfoKey(MarketCenterActivity.class);
                // This click is reported through writeModelClick with this page's ids, as
                // MarketCenterItemAdapter does.
                Statistics.getChannel("cbg").writeModelClick(page, "b_hdrhspad", labels, "c_ayorpjio");
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView labelView;
        TextView titleView;
        TextView subTitleView;
        View baseView;

        /**
         * With isEmpty true the lookups are skipped and every field stays null, because the header
         * view does not use the item layout.
         */
        ViewHolder(View itemView, boolean isEmpty) {
            super(itemView);

            if (!isEmpty) {
                iconView = (ImageView) itemView.findViewById(R.id.iv_item_icon);
                labelView = (ImageView) itemView.findViewById(R.id.iv_label);
                titleView = (TextView) itemView.findViewById(R.id.tv_item_title);
                subTitleView = (TextView) itemView.findViewById(R.id.tv_item_sub_title);
                baseView = itemView.findViewById(R.id.rl_base);
            }
        }

        void registerListener(View.OnClickListener listener) {
            // getAdapterPosition already counts the header row. For example, the first real item
            // is tagged 1, which is its index in data.
            baseView.setTag(R.id.tag_index, getAdapterPosition());
            baseView.setOnClickListener(listener);
        }
    }
}
