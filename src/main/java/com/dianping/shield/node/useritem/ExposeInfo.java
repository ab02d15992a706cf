package com.dianping.shield.node.useritem;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.node.itemcallbacks.ExposeCallback;

/**
 * When an element counts as exposed and whom to tell: how much of it must show (any pixel by
 * default), how long it must stay (ms) and how many times it may be exposed at most.
 */
public class ExposeInfo {
    public Object data;
    public ExposeScope exposeScope = ExposeScope.PX;
    public long stayDuration;
    public int maxExposeCount = 1;
    public ExposeCallback agentExposeCallback;
}
