package com.dianping.shield.node.useritem;

import com.dianping.agentsdk.framework.DividerInterface;
import com.dianping.agentsdk.framework.LinkType;
import com.dianping.shield.node.itemcallbacks.lazy.LazyItemCallbacks;

import java.util.ArrayList;

/**
 * A section that a module asks the page to show: its rows (given, or made later through its lazy
 * callback when it has custom rows), how it joins the sections around it, its span and item count
 * and how its dividers show. Its kinds (a staggered grid, loading, ...) add how their rows are
 * laid out.
 */
public class SectionItem {
    public LinkType.Previous previousLinkType;
    public LinkType.Next nextLinkType;
    public int spanCount = 1;
    public int itemCount;
    public int rowCount;
    public boolean hasCustomRows;
    /** Rows made as the page reaches them (through the lazy callback), this many of them. */
    public boolean lazyLoad;
    public int lazyRowCount;
    public ArrayList<RowItem> rowItems;
    public LazyItemCallbacks lazyCallback;
    public DividerInterface.ShowType dividerShowType;

    /** The section becomes the one row given. */
    public void setRowItem(RowItem rowItem) {
        rowItems = new ArrayList<>();
        rowItems.add(rowItem);
        rowCount = 1;
    }

    /** The row at the index; an empty slot is filled with a new row item first. */
    public RowItem getRowItem(int rowIndex) {
        if (rowItems == null) {
            rowItems = new ArrayList<>();
        }
        while (rowItems.size() <= rowIndex) {
            rowItems.add(null);
        }
        RowItem rowItem = rowItems.get(rowIndex);
        if (rowItem == null) {
            rowItem = newRowItem();
            rowItems.set(rowIndex, rowItem);
        }
        return rowItem;
    }

    /** Makes the item as new, to be used again: no rows, no lazy rows. */
    public void reset() {
        rowItems = null;
        rowCount = 0;
        hasCustomRows = false;
        lazyLoad = false;
        lazyRowCount = 0;
        lazyCallback = null;
    }

    /** The row item of this section's kind, made for an empty slot. */
    protected RowItem newRowItem() {
        return new RowItem();
    }
}
