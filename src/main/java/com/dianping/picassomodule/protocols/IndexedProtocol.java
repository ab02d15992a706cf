package com.dianping.picassomodule.protocols;

import android.content.Context;

import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.shield.dynamic.env.DynamicEnvironment;
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface;
import com.dianping.shield.dynamic.protocols.HostDestroyCallback;
import com.dianping.shield.dynamic.protocols.BridgeModuleHost;

import org.json.JSONObject;

import rx.Subscription;

/**
 * Result type is IndexedProtocol, so further index-aware calls can follow.
 */
public interface IndexedProtocol extends BridgeModuleHost {
    IndexedProtocol withIndex(int index);

    /** The name of the module host, as its debug messages and statistics show it. */
    String getHostName();

    /** Hands an event the module's script sends to the page that paints it. */
    void sendEvent(JSONObject data);

    /** The chassis (agent or page) the module's host runs for. */
    DynamicChassisInterface getChassis();

    /** The environment that loads the module's scripts. */
    DynamicEnvironment getDynamicExecutor();

    Context getHostContext();

    /** The page's features (its agents, scrolling) the module shows on. */
    ModuleInterface getFeature();

    PageContainerInterface<?> getPageContainer();

    /** A subscription the host ends along with itself. */
    void addSubscription(Subscription subscription);

    /** Told when the host ends. */
    void addHostDestroyCallback(HostDestroyCallback callback);
}
