package com.meituan.hotel.android.hplus.diagnoseTool;

/**
 * Stand-in for the maker's page diagnose tool (absent here): the first meaningful paint time
 * (ms) of the page being diagnosed.
 */
public class a {
    public static double a;
}
