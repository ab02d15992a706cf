package com.dianping.shield.node.itemcallbacks.lazy;

import com.dianping.shield.node.useritem.LayoutType;
import com.dianping.shield.node.useritem.RowItem;

/**
 * A section whose rows are made when the page reaches them: how each row is laid out and the row
 * item itself.
 */
public interface LazyItemCallbacks {
    LayoutType getLayoutType(int sectionIndex, int rowIndex);

    boolean isFullSpan(int sectionIndex, int rowIndex);

    int getSpan(int sectionIndex, int rowIndex);

    RowItem createRowItem(int sectionIndex, int rowIndex);
}
