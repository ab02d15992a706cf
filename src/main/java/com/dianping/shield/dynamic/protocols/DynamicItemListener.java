package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicCellItem;

/**
 * Hears that a module's cell has been loaded (its view bound for the first time).
 */
public interface DynamicItemListener {
    void onItemLoad(DynamicCellItem item);
}
