package com.dianping.shield.entity;

/**
 * Where a view stood when it was seen: its offset position on the page; below 0 while no view has
 * been seen there.
 */
public class ViewExtraInfo {
    public int offsetPos = -1;
}
