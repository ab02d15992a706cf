/*
 * Binds a list of history records to list rows that each show a month and a consumption value,
 * with a year label and divider line on the first row and on any row whose year differs from the
 * row above. getView reuses recycled rows through a ViewHolder kept in the view tag. It cuts each
 * record's date string into year and month parts, and compares the year with the previous item's
 * year to decide whether the header is visible. The list is kept by reference, not copied.
 */
package com.dianping.merchant.t.businesscompass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.t.businesscompass.model.BusinessCompassHistoryModel;
import com.dianping.widget.view.BasicAdapter;

import java.util.List;

public class BusinessCompassHistoryAdapter extends BasicAdapter {

    List<BusinessCompassHistoryModel> historyModelList;
    Context context;

    public BusinessCompassHistoryAdapter(List<BusinessCompassHistoryModel> list, Context context) {
        super();
        this.historyModelList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return historyModelList.size();
    }

    @Override
    public BusinessCompassHistoryModel getItem(int position) {
        // Positions past the end give null instead of throwing; getView uses the result without a
        // null check, so it relies on being asked only for positions below getCount.
        return position < historyModelList.size() ? historyModelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.businesscompass_history_list_item, null);
            holder.year = (TextView) convertView.findViewById(R.id.history_year);
            holder.line = convertView.findViewById(R.id.line);
            holder.consume = (TextView) convertView.findViewById(R.id.history_consume);
            holder.month = (TextView) convertView.findViewById(R.id.history_month);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        BusinessCompassHistoryModel historyModel = getItem(position);
        String date = historyModel.getHistoryDate();
        // The date is read as four year characters, one separator, then the month: a value shaped
        // like "yyyy-MM" gives year "yyyy" and month "MM". A string shorter than five characters
        // makes substring throw.
        String year = date.substring(0, 4);
        String month = date.substring(5);
        // Row 0 has no predecessor to compare with, so it always shows the year header.
        if (position == 0) {
            holder.year.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            holder.year.setText(year + "年");
            holder.month.setText(month + "月");
            holder.consume.setText(historyModel.getHistoryConsume());
        } else {
            // Show the year header only where the year changes
            if (!year.equals(getItem(position - 1).getHistoryDate().substring(0, 4))) {
                holder.year.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.year.setText(year + "年");
                holder.month.setText(month + "月");
                holder.consume.setText(historyModel.getHistoryConsume());
            } else {
                // The header views are hidden explicitly because a recycled row may have made them
                // visible for an earlier position.
                holder.year.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
                holder.month.setText(month + "月");
                holder.consume.setText(historyModel.getHistoryConsume());
            }
        }

        return convertView;
    }

    /**
     * Caches the four child views so findViewById runs only when a row is first inflated, not on
     * every bind.
     */
    class ViewHolder {
        TextView year;
        View line;
        TextView month;
        TextView consume;

    }

}
