/*
 * Keeps the observer bookkeeping for wheel adapters, so a subclass only supplies its item views
 * and count. After changing its data, a subclass calls notifyDataChangedEvent to make each
 * registered observer, such as a WheelView, run onChanged.
 */
package com.dianping.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the observers of a wheel adapter and tells them when the data changes.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    /**
     * The list is created on the first registration, and until then there is no one to notify.
     */
    private List<DataSetObserver> observers;

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // A null here makes WheelView fill the row with a plain view.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    protected void notifyDataChangedEvent() {
        if (observers != null) {
            for (DataSetObserver observer : observers) {
                observer.onChanged();
            }
        }
    }
}
