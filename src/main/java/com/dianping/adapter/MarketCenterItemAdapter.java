/*
 * Renders the rows of one marketing group: icon, optional label image, title, subtitle and
 * divider. The adapter itself is the click listener of every row's base view. getView tags that
 * view with the row's position, and onClick reads the tag back to find the item, opens its btnUrl
 * through TitansIntentUtils and logs a click event. setData keeps the caller's list as given, and
 * getView clears rows whose item is null or marked isEmpty.
 */
package com.dianping.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragment;
import com.dianping.model.AppMarketingModuleItem;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketCenterItemAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<AppMarketingModuleItem> data;

    static {
        b.a("72a6aeb29d9202a748ff3c4bb9472a32");
    }

    public MarketCenterItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AppMarketingModuleItem> data) {
        // Stores the list reference with no copy or filtering. Null and isEmpty entries are
        // handled in getView.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public AppMarketingModuleItem getItem(int position) {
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
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(
                    b.a(R.layout.list_item_market_center_item),
                    parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) contentView.findViewById(R.id.iv_item_icon);
            holder.labelView = (ImageView) contentView.findViewById(R.id.iv_label);
            holder.titleView = (TextView) contentView.findViewById(R.id.tv_item_title);
            holder.subTitleView = (TextView) contentView.findViewById(R.id.tv_item_sub_title);
            holder.baseView = contentView.findViewById(R.id.rl_base);
            holder.dividerView = contentView.findViewById(R.id.view_divider);
            // One shared listener is attached once per inflated row. The position tag set on each
            // bind tells it which item was tapped.
            holder.baseView.setOnClickListener(this);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        AppMarketingModuleItem item = getItem(position);

        // A null or isEmpty item clears the row, including its old position tag.
        if (item != null && !item.isEmpty) {
            // The position is boxed to an Integer here, which is the type onClick requires before
            // using the tag.
            holder.baseView.setTag(R.id.tag_index, position);
            Picasso.with(context).load(item.iconUrl).into(holder.iconView);
            // An empty labelUrl is passed as null instead, because Picasso's load(String) rejects
            // an empty path.
            Picasso.with(context).load(TextUtils.isEmpty(item.labelUrl) ? null : item.labelUrl).into(holder.labelView);
            holder.titleView.setText(item.name);
            holder.subTitleView.setText(item.desc);
            // Only the last row hides its divider. With 4 rows, position 3 hides it and positions
            // 0 to 2 show it.
            holder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        } else {
            holder.baseView.setTag(R.id.tag_index, null);
            Picasso.with(context).cancelRequest(holder.iconView);
            Picasso.with(context).cancelRequest(holder.labelView);
            holder.iconView.setImageDrawable(null);
            holder.labelView.setImageDrawable(null);
            holder.titleView.setText(null);
            holder.subTitleView.setText(null);
        }

        return contentView;
    }

    @Override
    public void onClick(View v) {
        // The instanceof check rejects the null tag set on cleared rows, so taps on them do
        // nothing.
        if (v.getTag(R.id.tag_index) instanceof Integer) {
            // getItem returns null if the list has shrunk below the tagged position since the
            // bind, and nothing happens then.
            AppMarketingModuleItem item = getItem((int) v.getTag(R.id.tag_index));

            if (item != null) {
                // The destination opens before the click event is written.
                TitansIntentUtils.startActivity(context, item.btnUrl);

                Map<String, Object> labels = new HashMap<>();
                labels.put("biz_id", String.valueOf(item.itemId));
                String index = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                Statistics.getChannel("cbg").writeModelClick(index, "b_pieds9vi", labels, "c_8x7udnff");
            }
        }
    }

    private static class ViewHolder {
        ImageView iconView;
        ImageView labelView;
        TextView titleView;
        TextView subTitleView;
        View baseView;
        View dividerView;
    }
}
