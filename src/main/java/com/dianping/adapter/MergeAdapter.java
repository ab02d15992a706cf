/*
 * Joins several ListAdapters into one list in the order they were added. Each position-based
 * method walks the children, subtracting each child's count until the position falls inside one
 * child, then asks that child with the local position. View types are shifted by the type counts
 * of earlier children so they don't collide. One shared observer forwards every child change to
 * this adapter's own observers; addAdapter registers it and clear unregisters it.
 */
package com.dianping.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Multiple ListAdapter Class
 * MergeAdapter composes one or more adapters into a single adapter
 * meaning your list shows content from multiple adapters
 */
public class MergeAdapter extends BaseAdapter {

	/**
	 * One observer is shared by all children, so a change in any child refreshes the whole merged
	 * list.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };
	
	protected ArrayList<ListAdapter> adapters = new ArrayList<ListAdapter>();
    static {
        com.meituan.android.paladin.b.a("7c99317d29e241e3906f96739645d06c");
    }
	
    /**
     * Add an ListAdapter to this adapter
     */
	public void addAdapter(ListAdapter adapter) {
	    adapters.add(adapter);
        // Registering the same observer twice throws IllegalStateException, for example when one
        // adapter is added twice. The exception is swallowed and the adapter stays in the list.
        try {
            adapter.registerDataSetObserver(dataSetObserver);
        } catch (Exception e) {
            //nothing
        }
	    notifyDataSetChanged();
	}

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
	@Override
	public Object getItem(int position) {
		// Example: children with 3 and 5 items, position 4: 4 is not below 3, so it becomes 1 and
		// item 1 of the second child is returned. Positions past the end give null.
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size) {
				return adapter.getItem(position);
			}
			
			position -= size;
		}
		
		return null;
	}

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, so children can disable their
        // own rows.
        return false;
    }
    
    /**
     * @see android.widget.ListAdapter#getCount()
     */
	@Override
	public int getCount() {
		int total = 0;
		
		for (ListAdapter adapter : adapters) {
			total += adapter.getCount();
		}
		
		return total;
	}

    /**
     * @see android.widget.ListAdapter#getViewTypeCount()
     */
	@Override
    public int getViewTypeCount() {
        int total = 0;

        for (ListAdapter adapter : adapters) {
            total += adapter.getViewTypeCount();
        }

        // ListView needs at least one view type, and with no children the sum would be 0.
        return Math.max(total, 1); // No less than 1
    }
	
    /**
     * @see android.widget.ListAdapter#getItemViewType(int)
     */
	@Override
	public int getItemViewType(int position) {
		// Example: first child has 3 items and 2 types. Position 4 maps to row 1 of the second
		// child, and its type t becomes 2 + t. Positions past the end give -1.
		int typeOffset = 0;
        int result = -1;

        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();

            if (position < size) {
                result = typeOffset + adapter.getItemViewType(position);
                break;
            }

            position -= size;
            typeOffset += adapter.getViewTypeCount();
        }

        return result;
	}
	
    /**
     * @see android.widget.ListAdapter#isEnabled(int)
     */
	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			
			if (position < size) {
				return adapter.isEnabled(position);
			}
			
			position -= size;
		}
		
		return false;
	}

    /**
     * @see android.widget.ListAdapter#getView(int, View, ViewGroup)
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is passed through unchanged. The shifted view types keep a recycled view
		// within the child that made it.
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			
			if (position < size) {
				return adapter.getView(position, convertView, parent);
			}
			
			position -= size;
		}
		
		return null;
	}
	
    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */
	@Override
	public long getItemId(int position) {
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			
			if (position < size) {
				return adapter.getItemId(position);
			}
			
			position -= size;
		}
		
		// -1 is returned for positions past the end of every child.
		return -1;
	}

    /**
     * Does nothing, and sends no notification, when no adapters are held.
     */
    public void clear() {
        if (adapters != null && adapters.size() > 0) {
            for (ListAdapter adapter : adapters) {
                try {
                    adapter.unregisterDataSetObserver(dataSetObserver);
                } catch (Exception e) {
                    //nothing
                }
            }
            adapters.clear();
            notifyDataSetChanged();
        }
    }
	
}
