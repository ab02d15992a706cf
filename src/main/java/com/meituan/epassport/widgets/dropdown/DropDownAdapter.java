/*
 * Binds a list of DropDownItem rows into the list view of an EPassportDropDown. Each row shows the
 * item's text in a fixed color. A tap on a row asks the owning drop-down to close its popup and
 * then hands the tapped item to the listener registered on that drop-down. The adapter holds its
 * list by reference; updateItems replaces or clears that list and then refreshes the view.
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

import java.util.ArrayList;
import java.util.List;

public class DropDownAdapter<T extends DropDownItem> extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount is 0 before the first updateItems call.
     */
    protected List<T> items = new ArrayList<T>();

    protected Context context;

    protected EPassportDropDown dropDown;

    static {
        com.meituan.android.paladin.b.a("c49db52a77caa43235e5603f86b9b5bb");
    }

    public DropDownAdapter(Context context, EPassportDropDown dropDown) {
        this.context = context;
        this.dropDown = dropDown;
    }

    /**
     * A non-empty list is stored as is, not copied. A null or empty one instead clears the list
     * currently held, which may be a list a caller passed in earlier.
     */
    public void updateItems(List<T> items) {
        if (items != null && !items.isEmpty()) {
            this.items = items;
            notifyDataSetChanged();
        } else {
            if (this.items != null) {
                this.items.clear();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles row views through a holder kept in the view tag. The click listener is set again on
     * every bind so that it captures this row's current position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.epassport_dropdown_last_level_row), parent, false);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        bindView(holder, position);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a row whose position no longer exists because the list shrank after the
                // row was bound.
                if (items == null || position >= items.size()) {
                    return;
                }
                // Dismissal is requested before the listener is called.
                dropDown.dismissPopup();
                if (dropDown.getOnItemClickListener() != null) {
                    dropDown.getOnItemClickListener().onItemClick(items.get(position));
                }
            }
        });
        return convertView;
    }

    private void bindView(ViewHolder2 holder, int position) {
        if (position < 0 || items == null || items.isEmpty()) {
            return;
        }
        T dropDownItem = items.get(position);
        String text = dropDownItem.getText();
        // Null or empty text is shown as an empty string.
        text = TextUtils.isEmpty(text) ? "" : text;

        holder.textView.setText(text);
        holder.textView.setTextColor(context.getResources().getColor(R.color.color_111111));
    }

    private static class ViewHolder2 {
        TextView textView;

        public ViewHolder2(View itemView) {
            textView = (TextView) itemView.findViewById(R.id.object_name);
        }
    }
}
