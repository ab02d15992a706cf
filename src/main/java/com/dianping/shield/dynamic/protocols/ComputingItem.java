package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;

/**
 * An item of a dynamic module whose view is being computed by the module's engine (a cell's or a
 * view's input): the engine's processors read its data, and a host refreshes its painted view.
 */
public interface ComputingItem {

    DynamicModuleViewItemData getViewItemData();
}
