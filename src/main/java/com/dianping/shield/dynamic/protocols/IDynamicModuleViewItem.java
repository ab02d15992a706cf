package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;

/**
 * One painted view of a dynamic module (a cell's view, a background, mask, hover or pop view):
 * its data, and the listeners the module hands it for loading, clicks, exposure and the end of
 * its input computing.
 */
public interface IDynamicModuleViewItem {

    DynamicModuleViewItemData getViewItemData();

    void setDynamicViewListenerProvider(DynamicViewListenerProvider provider);

    void setComputeViewInputListener(ComputeViewInputListener listener);
}
