package com.dianping.shield.node.useritem;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row that a module asks the page to show: the views it is made of, in order, the view type its
 * cells are made and reused by, and whether it takes taps and shows a pressed state.
 */
public class RowItem {
    public ArrayList<ViewItem> viewItems = new ArrayList<>();
    /** The views laid out as the row's cells (a grid's items), in order. */
    public ArrayList<ViewItem> cellItems = new ArrayList<>();
    public int viewType;
    public boolean clickable = true;
    public boolean highlightable = true;
    public HashMap<String, Object> style;
    public HashMap<String, Object> attributes;
    /** Where the row stands among its section's rows, as its kind places it. */
    public int position;
    public boolean showTopDivider = true;
    public boolean showBottomDivider = true;
    public Drawable background;
    /** A tag the row is known by on the page. */
    public String rowTag;
    /** Cells given one by one through the cell provider (as many as the cell count), not as a list. */
    public boolean useMultiCells;
    public int cellCount;
    public CellItemProvider cellProvider;

    /** Views given one by one through the data provider (as many as the data count), not as a list. */
    public boolean useDataProvider;
    public int dataCount;
    public DataProvider dataProvider;

    /** Gives a row's views one by one. */
    public interface DataProvider {
        ViewItem getItem(int index);
    }

    /** Gives a row's cells one by one. */
    public interface CellItemProvider {
        ViewItem getCellItem(int index);
    }

    /** The row becomes the one view the model describes. */
    public void setModel(ItemModel model) {
        viewItems.clear();
        if (model != null) {
            viewItems.add(model);
        }
    }

    public void addCell(ViewItem cellItem) {
        cellItems.add(cellItem);
    }

    /** The row takes the model its config gives (style and attributes are the caller's to copy). */
    public void applyConfig(RowConfig config) {
        if (config != null) {
            setModel(config.model);
        }
    }
}
