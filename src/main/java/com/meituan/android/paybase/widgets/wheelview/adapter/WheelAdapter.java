/*
 * Supplies a wheel's item texts using String.valueOf for each item. The selected index is fixed at
 * construction. configureTextView styles each view as selected or normal by comparing its index
 * with that index, and records the view once in itemViews, so a picker can restyle the views later
 * as the wheel turns.
 */
package com.meituan.android.paybase.widgets.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.dianping.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pay picker wheel's items: their text, the item selected, and the text views the wheel was given,
 * which the picker restyles (selected or normal) as the wheel turns.
 */
public class WheelAdapter<T> extends AbstractWheelTextAdapter {

    private final List<T> items;
    /**
     * Final, so this adapter's own styling only ever marks the constructor's index as selected;
     * later changes go through the views in itemViews.
     */
    private final int currentIndex;
    /**
     * Holds each distinct view the wheel has configured; the contains check keeps a reused view
     * from being added twice.
     */
    private final ArrayList<TextView> itemViews = new ArrayList<>();
    private int itemTextSize = DEFAULT_TEXT_SIZE;
    private int selectedTextColor = DEFAULT_TEXT_COLOR;
    private int normalTextColor = DEFAULT_TEXT_COLOR;

    public WheelAdapter(Context context, List<T> items, int currentIndex) {
        super(context);
        this.items = items;
        this.currentIndex = currentIndex;
    }

    public List<T> getItems() {
        return items;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public ArrayList<TextView> getItemViews() {
        return itemViews;
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
    }

    public float getSelectedTextSize() {
        return itemTextSize;
    }

    public float getNormalTextSize() {
        // Normal items are 2 smaller than the selected one: with size 16, the selected item is
        // 16sp and the others are 14sp.
        return itemTextSize - 2;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the list gives null. A null item gives the text "null".
        return index >= 0 && index < items.size() ? String.valueOf(items.get(index)) : null;
    }

    @Override
    protected void configureTextView(TextView view, int index) {
        // The base styling runs first; the size and color set after it override whatever it set.
        configureTextView(view);
        boolean selected = index == currentIndex;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? getSelectedTextSize() : getNormalTextSize());
        view.setTextColor(selected ? selectedTextColor : normalTextColor);
        if (!itemViews.contains(view)) {
            itemViews.add(view);
        }
    }
}
