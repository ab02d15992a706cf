/*
 * Feeds a list of DropDownCodeItem rows to a list widget owned by an EPassportDropDown. Callers
 * push data through update, which replaces or clears the backing list and refreshes the views.
 * getView inflates or reuses a row and fills its text through setViewData. It also attaches a
 * click handler that closes the owning drop-down's popup and then passes the tapped item to the
 * drop-down's item click listener, if one is set.
 */
package com.meituan.epassport.widgets.dropdown;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class EPassportDropDownAdapter extends BaseAdapter {

    /**
     * Backing rows; after a non-empty update this is the caller's own list object, not a copy.
     */
    protected List<DropDownCodeItem> mDataList = new ArrayList<>();
    protected Context mContext;
    protected EPassportDropDown mDropDown;

    static {
        b.a("c49db52a77caa43235e5603f86b9b5bb");
    }

    public EPassportDropDownAdapter(Context context, EPassportDropDown dropDown) {
        mContext = context;
        this.mDropDown = dropDown;
    }

    public void update(List<DropDownCodeItem> dataList) {

        // A null or empty argument clears the current list in place rather than replacing it, and
        // after an earlier non-empty update that is the list object that call supplied.
        if (dataList == null || dataList.isEmpty()) {
            if (mDataList != null)
                mDataList.clear();
            notifyDataSetChanged();
            return;
        }

        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then recycled; the ViewHolder kept as the view tag saves
        // repeated findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(b.a(R.layout.epassport_dropdown_last_level_row), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setViewData(holder, position);
        // The listener is reattached on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a click that arrives after update shrank or cleared the list, e.g. a row
                // bound at position 3 when only 2 items remain.
                if (mDataList == null || position >= mDataList.size()) {
                    return;
                }
                // dismissPopup is called before the item callback runs.
                mDropDown.dismissPopup();
                if (mDropDown.getOnItemClickListener() != null) {
                    mDropDown.getOnItemClickListener().onItemClick(mDataList.get(position));
                }
            }
        });

        return convertView;
    }

    private void setViewData(ViewHolder holder, int position) {
        if (position < 0 || mDataList == null || mDataList.isEmpty()) {
            return;
        }
        String name = mDataList.get(position).getText();
        // A null or empty text becomes an empty string, so a recycled row's previous label is
        // always overwritten.
        holder.objectName.setText(TextUtils.isEmpty(name) ? "" : name);
        holder.objectName.setTextColor(mContext.getResources().getColor(R.color.color_111111));
    }


    private static class ViewHolder {
        TextView objectName;

        ViewHolder(View convertView) {
            objectName = convertView.findViewById(R.id.object_name);
        }
    }
}
