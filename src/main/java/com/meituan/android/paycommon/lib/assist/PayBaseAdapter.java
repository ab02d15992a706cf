/*
 * Generic list-adapter base that keeps its items in an ArrayList together with the context and a
 * LayoutInflater; subclasses supply getView. setData swaps in a copy of the given list and
 * appendData adds to it, and both call notifyDataSetChanged.
 */
package com.meituan.android.paycommon.lib.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PayBaseAdapter<T> extends BaseAdapter {
    private ArrayList<T> mList = new ArrayList<T>();
    private Context mContext;
    private LayoutInflater mInflater;

    protected PayBaseAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected PayBaseAdapter(Context context, ArrayList<T> list) {
        this(context);
        setData(list);
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    /**
     * Returns the live list rather than a copy; changes made through it appear only after
     * notifyDataSetChanged.
     */
    public ArrayList<T> getList() {
        return mList;
    }

    public void setData(List<T> data) {
        if (data == null) {
            data = new ArrayList<T>();
        }
        // Copying keeps later changes to the caller's list out of the adapter. A null argument
        // becomes an empty list.
        mList = new ArrayList<T>(data);
        this.notifyDataSetChanged();
    }

    /**
     * data must not be null here: unlike setData, addAll throws on null.
     */
    public void appendData(List<T> data) {
        mList.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

}
