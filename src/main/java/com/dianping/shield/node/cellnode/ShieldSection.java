package com.dianping.shield.node.cellnode;

import com.dianping.agentsdk.framework.DividerInterface;
import com.dianping.shield.utils.RangeRemoveableArrayList;

import java.util.ArrayList;

/**
 * A section of an agent's cell on a page, with its rows in order.
 */
public class ShieldSection {
    public CellRecord cell;
    public ArrayList<ShieldRow> rows = new ArrayList<>();
    /** The cells of the section's row items, in order. */
    public RangeRemoveableArrayList<Cell> cells = new RangeRemoveableArrayList<>();
    public DividerInterface.ShowType dividerShowType;

    /** Makes the section as new, to be used again: in no cell, with no rows. */
    public void reset() {
        cell = null;
        rows.clear();
        cells = new RangeRemoveableArrayList<>();
        dividerShowType = null;
    }

    /** The section's index in its cell; -1 while it is in none. */
    public int getSectionIndex() {
        return cell != null ? cell.sections.indexOf(this) : -1;
    }
}
