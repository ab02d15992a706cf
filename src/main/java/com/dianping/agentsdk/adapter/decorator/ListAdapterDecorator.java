/*
 * Base for ListAdapter decorators: every query method forwards to wrappedAdapter unchanged, so a
 * subclass overrides only the calls it wants to alter. Observer registration goes both to a local
 * DataSetObservable and to the wrapped adapter, and unregistering removes it from both in the same
 * order.
 */
package com.dianping.agentsdk.adapter.decorator;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract class ListAdapterDecorator implements ListAdapter {

    /**
     * Read by every method without a null check, so it must be assigned before the decorator is
     * attached to a list or given observers.
     */
    protected ListAdapter wrappedAdapter;
    protected Context context;
    /**
     * Observers are kept in this list and are also registered on wrappedAdapter, so they hear its
     * changes as well as what is notified through this decorator.
     */
    private DataSetObservable observable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Registering the same observer twice makes DataSetObservable throw IllegalStateException,
        // and unregistering one that was never registered throws as well.
        observable.registerObserver(observer);
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrappedAdapter.isEnabled(position);
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return wrappedAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

}
