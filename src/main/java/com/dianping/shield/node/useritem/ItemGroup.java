package com.dianping.shield.node.useritem;

/**
 * A row made of a group of views (a grid's, a scroll's, a tab bar's), kept and used again: reset
 * makes it as new.
 */
public class ItemGroup extends RowItem {
    public void reset() {
        viewItems.clear();
    }
}
