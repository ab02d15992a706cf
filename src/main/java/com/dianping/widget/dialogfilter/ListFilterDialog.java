/*
 * A filter panel that lists an array of DPObject choices in a ListView, each row showing its
 * "text" field, with the selected one in the accent colour. A tap stores the chosen item, redraws
 * the rows and passes the item to notifyFilter. setItems and setSelectedItem change the same state
 * from code and also redraw.
 */
package com.dianping.widget.dialogfilter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;

/**
 * A filter panel listing choices (objects with a "text"); the selected one is marked and a tap
 * picks one.
 */
public class ListFilterDialog extends FilterDialog {

    private final String tag;
    /**
     * Never null: it starts empty and setItems turns null into an empty array, so the adapter can
     * always read its length.
     */
    private DPObject[] items = new DPObject[0];
    private DPObject selectedItem;
    private final ItemAdapter adapter = new ItemAdapter();

    public ListFilterDialog(Activity activity, String tag) {
        super(activity);
        this.tag = tag;
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly, which works because the adapter reports
                // items.length rows in the same order.
                selectedItem = items[position];
                // Rows are redrawn before the filter is notified, so the tapped row is already
                // marked in the accent colour.
                adapter.notifyDataSetChanged();
                notifyFilter(selectedItem);
            }
        });
        setFilterView(list);
    }

    public String getTag() {
        return tag;
    }

    public void setItems(DPObject[] items) {
        // Replacing the array does not clear selectedItem. A selection kept from the old list
        // stays marked only if an item in the new list equals it.
        this.items = items == null ? new DPObject[0] : items;
        adapter.notifyDataSetChanged();
    }

    public void setSelectedItem(DPObject selected) {
        selectedItem = selected;
        adapter.notifyDataSetChanged();
    }

    public DPObject getSelectedItem() {
        return selectedItem;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused; anything else, including null, gets a new one.
            // Padding, size, text and colour are all set on every call, since a reused view keeps
            // the previous row's settings.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
            view.setPadding(pad, pad, pad, pad);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            DPObject item = items[position];
            view.setText(item == null ? "" : item.getString("text"));
            // Selection is matched with equals rather than identity, so an equal object from a
            // fresh load is still marked. A null item is never marked.
            view.setTextColor(item != null && item.equals(selectedItem) ? 0xFFFF6633 : 0xFF333333);
            return view;
        }
    }
}
