package com.dianping.shield.dynamic.objects;

/**
 * The margins (dp) a script gives a view; a side left at Integer.MIN_VALUE is unset.
 */
public class MarginInfo {
    public int left = Integer.MIN_VALUE;
    public int top = Integer.MIN_VALUE;
    public int right = Integer.MIN_VALUE;
    public int bottom = Integer.MIN_VALUE;
}
