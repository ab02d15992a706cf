package com.dianping.shield.node.processor;

import android.content.Context;

import com.dianping.shield.node.cellnode.Cell;
import com.dianping.shield.node.useritem.RowItem;

import java.util.HashMap;

/**
 * One step of turning what a module asks for (its section and row items) into the page's cells
 * and rows. The steps of an extension run one after another on the same item, in the page's
 * context; the cells they make are kept by row item in the cell manager they share. (Its callers
 * also name it Processor, ShieldProcessor and NodeProcessor.)
 */
public abstract class CellProcessor {
    public HashMap<RowItem, Cell> cellManager = new HashMap<>();
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The page's context, as the scroll row's step asks for it. */
    public Context context() {
        return context;
    }
}
