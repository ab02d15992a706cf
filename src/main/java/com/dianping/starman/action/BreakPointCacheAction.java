/*
 * Storage contract for breakpoint records: save a BreakPointModel, or look up or remove one by
 * string id.
 */
package com.dianping.starman.action;

import com.dianping.starman.breakpoint.BreakPointModel;

public interface BreakPointCacheAction {

    void update(BreakPointModel model);

    BreakPointModel get(String strategyId);

    void remove(String strategyId);

}
