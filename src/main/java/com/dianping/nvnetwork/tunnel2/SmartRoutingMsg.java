package com.dianping.nvnetwork.tunnel2;

/**
 * A smart-routing report on the event bus: what it is (what) and its data (object), e.g. the
 * addresses ranked by round-trip time.
 */
public class SmartRoutingMsg {
    public int what;
    public Object object;

    public SmartRoutingMsg(int what, Object object) {
        this.what = what;
        this.object = object;
    }
}
