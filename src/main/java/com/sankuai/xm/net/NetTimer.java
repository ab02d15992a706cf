/*
 * Plain holder for one timer's link, id, interval and last value, all zero initially.
 */
package com.sankuai.xm.net;

public class NetTimer
{
    public int linkid;
    public int id;
    public int interval;
    public long last;

    public NetTimer()
    {
        linkid = 0;
        id = 0;
        interval = 0;
        last = 0;
    }
}
