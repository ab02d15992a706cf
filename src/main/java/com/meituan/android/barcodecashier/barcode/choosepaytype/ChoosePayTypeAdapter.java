/*
 * List adapter for the pay type sheet: setList swaps in the data and redraws, and getView fills a
 * platform single-choice row for each PayInfo. Each row's ViewHolder keeps its PayInfo, so whoever
 * holds the row view can read it back through getInfo.
 */
package com.meituan.android.barcodecashier.barcode.choosepaytype;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.meituan.android.barcodecashier.barcode.entity.PayInfo;

import java.util.LinkedList;

/** The pay types of the choose-pay-type sheet: one row each (its name and card), the chosen one ticked. */
public class ChoosePayTypeAdapter extends BaseAdapter {

    private final Context context;
    private LinkedList<PayInfo> list;

    public ChoosePayTypeAdapter(Context context) {
        this.context = context;
    }

    public void setList(LinkedList<PayInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public LinkedList<PayInfo> getList() {
        return list;
    }

    @Override
    public int getCount() {
        // The list stays null until setList is called, so the sheet shows no rows until then.
        return list == null ? 0 : list.size();
    }

    @Override
    public PayInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The platform row is inflated only for a new view; a recycled view brings its holder back
        // through its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            holder = new ViewHolder();
            holder.name = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayInfo info = getItem(position);
        holder.info = info;
        String name = info.getName();
        // The card's extension is appended with no separator, e.g. the name "Card" and the
        // extension "(1234)" give "Card(1234)".
        if (info.getCardInfo() != null && !TextUtils.isEmpty(info.getCardInfo().getNameExt())) {
            name += info.getCardInfo().getNameExt();
        }
        holder.name.setText(name);
        // The tick comes from each PayInfo's own selected flag; the adapter does not clear the
        // flags of the other rows.
        holder.name.setChecked(info.isSelected());
        return convertView;
    }

    public static class ViewHolder {
        private CheckedTextView name;
        private PayInfo info;

        public PayInfo getInfo() {
            return info;
        }
    }
}
