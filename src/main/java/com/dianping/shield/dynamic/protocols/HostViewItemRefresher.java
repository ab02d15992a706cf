package com.dianping.shield.dynamic.protocols;

/**
 * A dynamic module agent whose host paints a view item again once the module's script has computed
 * it anew.
 */
public interface HostViewItemRefresher {
    void refreshHostViewItem(ComputingItem computingItem);
}
