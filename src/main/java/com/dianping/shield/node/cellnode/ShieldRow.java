package com.dianping.shield.node.cellnode;

/**
 * A row of a section of an agent's cell on a page.
 */
public class ShieldRow {
    public ShieldSection section;

    /** The row's index in its section; -1 while it is in none. */
    public int getRowIndex() {
        return section != null ? section.rows.indexOf(this) : -1;
    }
}
