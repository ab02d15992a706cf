package com.sankuai.xm.live.a.a;

/**
 * Stand-in for the live-room IM SDK's text message (com.sankuai.xm.live, absent here): a, the text.
 */
public class f extends d {
    public String a;
}
