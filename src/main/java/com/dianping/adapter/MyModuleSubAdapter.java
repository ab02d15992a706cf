/*
 * Feeds a three-column grid of up to six sub-entries for one module row; the parent adapter sets
 * the data and the click-log id on each bind. getView reuses cells through a holder and tags each
 * cell with its position. It hides the bottom divider on the last row and the right divider on the
 * third column, so only inner lines show. Tapping a cell opens its action URL and logs the click
 * with the shared id.
 */
package com.dianping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.fragment.UserMyFragment;
import com.dianping.model.MyModuleSubItem;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;

import java.util.List;

public class MyModuleSubAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<MyModuleSubItem> data;

    private String subBidTap;

    static {
        b.a("21cb8f6d18ed0c1b91bbbabe5b4a801d");
    }

    MyModuleSubAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MyModuleSubItem> data) {
        // Longer lists are cut to a subList view of the first six, e.g. 8 items become 6, filling
        // two rows of three.
        this.data = data != null && data.size() > 6 ? data.subList(0, 6) : data;
        notifyDataSetChanged();
    }

    public void setSubBidTap(String bidTap){
        this.subBidTap = bidTap;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public MyModuleSubItem getItem(int position) {
        // Assumes data is non-null; getCount returns 0 when it is null, so the grid never asks for
        // items then.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /**
     * Rows needed for count items in three columns, i.e. count/3 rounded up, at least 1: 0→1, 3→1,
     * 4→2, 6→2.
     */
    private int getLines(int count) {
        int result;
        int division = count / 3;
        if (division == 0) {
            result = 1;
        } else {
            if (count % 3 == 0) {
                result = division;
            } else {
                result = division + 1;
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(b.a(R.layout.list_item_modult_sub_item), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.horizontalVivider = convertView.findViewById(R.id.view_divider_horizontal);
            viewHolder.verticalDivider = convertView.findViewById(R.id.view_divider_vertical);
            convertView.setTag(viewHolder);
            // The listener is attached once per new cell; the position tag below is rewritten on
            // every getView, so reused cells report their current position.
            convertView.setOnClickListener(this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.setTag(R.id.tag_index, position);
        MyModuleSubItem item = getItem(position);
        viewHolder.titleTv.setText(item != null ? item.actionText : "");

        int lineCount = getLines(this.getCount());
        int currentLine = getLines(position + 1);
        viewHolder.horizontalVivider.setVisibility(currentLine == lineCount ? View.INVISIBLE : View.VISIBLE);
        // Positions 2 and 5, the third column, hide their right divider.
        viewHolder.verticalDivider.setVisibility((position + 1) % 3 == 0 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag(R.id.tag_index) instanceof Integer)) {
            return;
        }
        MyModuleSubItem item = getItem((Integer) v.getTag(R.id.tag_index));
        if (item == null) {
            return;
        }
        TitansIntentUtils.startActivity(context, item.actionUrl);
        // Every cell logs the same subBidTap set by the parent row.
        Statistics.getChannel("cbg").writeModelClick(UserMyFragment.class.getSimpleName(), subBidTap, null, "c_mkh0y88f");
    }

    static class ViewHolder {
        TextView titleTv;
        View horizontalVivider;
        View verticalDivider;
    }
}
