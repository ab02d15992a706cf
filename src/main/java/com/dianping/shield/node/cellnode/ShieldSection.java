package com.dianping.shield.node.cellnode;

import java.util.ArrayList;

/**
 * A section of an agent's cell on a page, with its rows in order.
 */
public class ShieldSection {
    public CellRecord cell;
    public ArrayList<ShieldRow> rows = new ArrayList<>();

    /** Makes the section as new, to be used again: in no cell, with no rows. */
    public void reset() {
        cell = null;
        rows.clear();
    }

    /** The section's index in its cell; -1 while it is in none. */
    public int getSectionIndex() {
        return cell != null ? cell.sections.indexOf(this) : -1;
    }
}
