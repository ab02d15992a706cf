package com.dianping.shield.node.cellnode;

import android.graphics.drawable.Drawable;

import com.dianping.shield.node.useritem.RowItem;

/**
 * A row of a section of an agent's cell on a page.
 */
public class ShieldRow {
    public ShieldSection section;
    /** What the row's view is drawn over (its item's background). */
    public Drawable background;
    /** The row item the row was made from, and the tag it is known by. */
    public RowItem rowItem;
    public String shieldRowTag;

    /** The row's index in its section; -1 while it is in none. */
    public int getRowIndex() {
        return section != null ? section.rows.indexOf(this) : -1;
    }
}
