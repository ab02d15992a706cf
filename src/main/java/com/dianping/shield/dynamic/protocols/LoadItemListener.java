package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;

/**
 * Told when a view item has been loaded (its input computed and handed to its view).
 */
public interface LoadItemListener {
    void onItemLoad(DynamicModuleViewItemData viewItemData);
}
