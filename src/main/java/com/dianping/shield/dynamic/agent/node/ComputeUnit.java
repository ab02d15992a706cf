package com.dianping.shield.dynamic.agent.node;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ComputingItem;
import com.dianping.shield.node.useritem.ViewItem;

/**
 * One view whose data a diff found changed: the view item, and the new data its engine is to
 * compute before the view takes it.
 */
public class ComputeUnit implements ComputingItem {
    public final ViewItem viewItem;
    public final DynamicModuleViewItemData viewItemData;

    public ComputeUnit(ViewItem viewItem, DynamicModuleViewItemData viewItemData) {
        this.viewItem = viewItem;
        this.viewItemData = viewItemData;
    }

    @Override
    public DynamicModuleViewItemData getViewItemData() {
        return viewItemData;
    }
}
