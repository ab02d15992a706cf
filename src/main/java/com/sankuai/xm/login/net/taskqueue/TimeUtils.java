/*
 * Supplies the wall-clock milliseconds used for task creation times and deadline checks, so system
 * clock changes shift due times.
 */
package com.sankuai.xm.login.net.taskqueue;

import com.meituan.android.paladin.b;

public class TimeUtils
{
    static
    {
        b.a("fed8a8529d9ef2a2d599b2b48e18838b");
    }

    public static long nowMillis()
    {
        return System.currentTimeMillis();
    }
}
