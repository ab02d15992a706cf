package com.dianping.shield.node.processor.impl.row;

import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.processor.CellProcessor;
import com.dianping.shield.node.useritem.RowItem;

/**
 * A step that fills a page row from a module's row item. It returns true when the row is done and
 * the steps after it are to be skipped, false to go on to the next step. (Its callers also name it
 * RowNodeProcessor and RowItemProcessor.)
 */
public abstract class RowProcessor extends CellProcessor {
    public abstract boolean handleRowItem(RowItem rowItem, ShieldRow shieldRow);
}
