package com.dianping.dataservice.dpnetwork;

/**
 * Hands each DP network event to the registered listeners.
 */
public interface IDPNetworkEventManager extends IDPNetworkEvent {
    void registeEvent(IDPNetworkEvent event);

    void unregisteEvent(IDPNetworkEvent event);
}
