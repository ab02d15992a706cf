package com.dianping.shield.dynamic.mapping;

import com.dianping.shield.dynamic.objects.DynamicCellObject;
import com.dianping.shield.dynamic.objects.DynamicViewObject;

/**
 * What a dynamic-module engine (Picasso, MRN) plugs into the module host: for each of its view
 * types, the factory of the cell and view objects that show that type.
 */
public interface DynamicMapping {

    /**
     * Makes the cell object (the data side) and the view object (the view side) of one view type.
     */
    interface DynamicObjectFactory {
        DynamicCellObject getCellObject();

        DynamicViewObject getViewObject();

        /** Whether each item of this type gets objects of its own instead of reusing a cell's. */
        boolean alwaysNew();
    }
}
