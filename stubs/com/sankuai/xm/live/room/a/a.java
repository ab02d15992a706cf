package com.sankuai.xm.live.room.a;

/**
 * Stand-in for the live-room IM SDK's room member (com.sankuai.xm.live, absent here): d, the
 * member's user id.
 */
public class a {
    public String d;

    public a(String userId) {
        d = userId;
    }
}
