package com.dianping.base.widget.wheel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The name base.widget's wheel adapters use for the text wheel adapter of widget.wheel.
 */
public abstract class AbstractWheelTextAdapter extends com.dianping.widget.wheel.adapters.AbstractWheelTextAdapter {
    /** The layout of an item and the id of its text view in it (0: a plain text view). */
    private int itemResourceId;
    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        super(context);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        super(context);
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (itemResourceId == 0) {
            return super.getItem(index, convertView, parent);
        }
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        TextView textView = (TextView) view.findViewById(itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            configureTextView(textView, index);
        }
        return view;
    }
}
