/*
 * Supplies the load, click and expose listeners used by dynamic views.
 */
package com.dianping.shield.dynamic.protocols;

public interface DynamicViewListenerProvider {
    LoadItemListener getLoadItemListener();

    ClickItemListener getClickItemListener();

    ExposeItemListener getExposeItemListener();
}
