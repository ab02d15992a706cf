package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;

/**
 * One painted view of a dynamic module (a cell's view, a background, mask, hover or pop view):
 * its data, and the listeners the module hands it for loading, clicks, exposure and the end of
 * its input computing. The listeners go into the item's data, all at once from the module's
 * provider or one by one (the older items' form).
 */
public interface IDynamicModuleViewItem {

    DynamicModuleViewItemData getViewItemData();

    default void setDynamicViewListenerProvider(DynamicViewListenerProvider provider) {
        getViewItemData().setViewItemListener(provider);
    }

    void setComputeViewInputListener(ComputeViewInputListener listener);

    default void setClickItemListener(ClickItemListener listener) {
        getViewItemData().clickItemListener = listener;
    }

    default void setExposeItemListener(ExposeItemListener listener) {
        getViewItemData().exposeItemListener = listener;
    }
}
