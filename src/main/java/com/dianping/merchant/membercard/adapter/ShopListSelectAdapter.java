/*
 * Shows shops with a checkbox per row and tracks which shops are selected. The constructor copies
 * the list and starts with every shop selected. select, unSelect, selectAll and unSelectAll change
 * the selected set, and getSelectedSet turns it into an array of "ShopId" values. getView reads
 * the set each time it binds a row, so checkbox states follow the set whenever rows are redrawn.
 */
package com.dianping.merchant.membercard.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopListSelectAdapter extends BaseAdapter {

    private MerchantActivity activity;
    private Set<DPObject> selectedSet;
    private ArrayList<DPObject> mShopList;

    public ShopListSelectAdapter(List<DPObject> shopList, MerchantActivity activity) {
        this.activity = activity;
        setupData(shopList);
    }

    private void setupData(List<DPObject> shopList) {
        initSourceData(shopList);
        // The selection starts equal to the whole list, so a new adapter reports isSelectedAll as
        // true and every row starts checked.
        initSelectedSet(shopList);
    }

    private void initSelectedSet(List<DPObject> shopArrayList) {
        selectedSet = new HashSet<DPObject>(shopArrayList.size());
        selectedSet.addAll(shopArrayList);
    }

    private void initSourceData(List<DPObject> shopArrayList) {
        mShopList = new ArrayList<DPObject>(shopArrayList.size());
        mShopList.addAll(shopArrayList);
    }

    @Override
    public int getCount() {
        return mShopList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BasicViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.welife_order_shop_list_item, parent, false);
            viewHolder = new BasicViewHolder();

            viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.findViewById(R.id.statusDesc).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BasicViewHolder) convertView.getTag();
        }

        DPObject obj = (DPObject) getItem(position);
        setTextView(viewHolder, obj);
        // Both the selected and the checked state are set from the set on every bind. Otherwise a
        // recycled row would keep the state of the shop it last showed.
        viewHolder.checkBox.setSelected(selectedSet.contains(getItem(position)));
        viewHolder.checkBox.setChecked(selectedSet.contains(getItem(position)));
        return convertView;
    }

    private void setTextView(BasicViewHolder viewHolder, DPObject obj) {
        String shopName = obj.getString("ShopName");
        viewHolder.textView.setText(shopName);
    }

    /**
     * Returns null rather than an empty array when nothing is selected. The ids come in HashSet
     * iteration order, not list order.
     */
    public int[] getSelectedSet() {
        if (selectedSet.size() == 0) {
            return null;
        }
        int[] result = new int[selectedSet.size()];
        int i = 0;
        for (DPObject dpObject : selectedSet) {
            result[i++] = dpObject.getInt("ShopId");
        }
        return result;
    }

    public void select(DPObject object) {
        selectedSet.add(object);
    }

    /**
     * Removing a shop that is not selected leaves the set unchanged.
     */
    public void unSelect(Object object) {
        selectedSet.remove(object);
    }

    public boolean isSelectedAll() {
        // The check uses a count, not membership. With 3 shops all selected, 3 >= 3 gives true.
        // Because select accepts any object, the set's size can exceed the list's size.
        return selectedSet.size() >= mShopList.size();
    }

    public boolean isUnSelectedAll() {
        return selectedSet.size() == 0;
    }

    public void selectAll() {
        selectedSet.addAll(mShopList);
    }

    public void unSelectAll() {
        selectedSet.clear();
    }

    private class BasicViewHolder {
        public TextView textView;
        private CheckBox checkBox;
    }
}
