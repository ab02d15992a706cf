package com.sankuai.xm.live.a.a;

/**
 * Stand-in for the live-room IM SDK's praise (like) message (com.sankuai.xm.live, absent here):
 * a, the number of likes it carries.
 */
public class c extends d {
    public int a;
}
