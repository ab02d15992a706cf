/*
 * Per-cell data with a hover flag and a view type; clone copies both primitive fields.
 */
package com.dianping.shield.dynamic.objects;

public class DynamicModuleCellItemData implements Cloneable{
    public boolean isHover = false;
    public int viewType;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
