/*
 * Static wrappers around android.util.Log that drop any message whose level is below minLevel. The
 * levels match Log's constants: 2 verbose, 3 debug, 4 info, 5 warn, 6 error. minLevel starts at
 * Integer.MAX_VALUE, so nothing is logged until a caller lowers it; setting it to 4, for example,
 * keeps info, warn and error. Calls without a tag use "applog".
 */
package com.dianping.util;

import android.util.Log;

/**
 * 日志打印
 */
public class Logger
{
    /**
     * Public, so callers set the threshold directly; it is read on every logging call.
     */
    public static int minLevel;

    private static String defaultTag;

    static
    {
        com.meituan.android.paladin.b.a("d5cffbeba6e9fe7e22cede4cbd322ce0");
        minLevel = Integer.MAX_VALUE;
        defaultTag = "applog";
    }

    public static boolean isLoggable(int level)
    {
        // Uses the same rule as the methods below, so isLoggable(3) is true exactly when debug
        // would print.
        return level >= minLevel;
    }

    public static void verbose(String message)
    {
        if (2 >= minLevel)
        {
            Log.v(defaultTag, message);
        }
    }

    public static void debug(String tag, String message)
    {
        if (3 >= minLevel)
        {
            Log.d(tag, message);
        }
    }

    public static void debug(String message)
    {
        if (3 >= minLevel)
        {
            Log.d(defaultTag, message);
        }
    }

    public static void info(String tag, String message)
    {
        if (4 >= minLevel)
        {
            Log.i(tag, message);
        }
    }

    public static void info(String message)
    {
        if (4 >= minLevel)
        {
            Log.i(defaultTag, message);
        }
    }

    public static void warn(String tag, String message)
    {
        if (5 >= minLevel)
        {
            Log.w(tag, message);
        }
    }

    public static void warn(String tag, String message, Throwable t)
    {
        if (5 >= minLevel)
        {
            Log.w(tag, message, t);
        }
    }

    public static void warn(String message)
    {
        if (5 >= minLevel)
        {
            Log.w(defaultTag, message);
        }
    }

    public static void error(String tag, String message)
    {
        if (6 >= minLevel)
        {
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable t)
    {
        if (6 >= minLevel)
        {
            Log.e(tag, message, t);
        }
    }

    public static void error(String message)
    {
        if (6 >= minLevel)
        {
            Log.e(defaultTag, message);
        }
    }
}
