package com.dianping.shield.dynamic.protocols;

import com.dianping.agentsdk.framework.AgentInterface;

import rx.Observable;

/**
 * A dynamic module agent whose page can refresh it and wait for it: a refresh reloads the module's
 * script, and the loaded observable tells the agent once its module has loaded.
 */
public interface UrlFilter {
    Observable<Object> onRefresh();

    Observable<AgentInterface> getLoadedObservable();
}
