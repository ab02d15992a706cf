package com.dianping.shield.dynamic.protocols;

import rx.Subscription;

/**
 * A module's host as its engine's bridge modules reach it: besides the host's life cycle, the
 * chassis it runs for, the script's functions it calls, and what it releases when it ends.
 */
public interface DynamicHostInterface extends DynamicHost, ICommonHost {

    /** The chassis (agent or page) the host runs the module's script for. */
    DynamicChassisInterface getChassis();

    /** A subscription the host ends along with itself. */
    void addSubscription(Subscription subscription);

    void addHostDestroyCallback(HostDestroyCallback callback);

    /** The page is pulled to refresh; true when the module handles the refresh itself. */
    boolean onRefresh(Object... params);

    /** The module's painting is laid out. */
    void onPaintSuccess();
}
