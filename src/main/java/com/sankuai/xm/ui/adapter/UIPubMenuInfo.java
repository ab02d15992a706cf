/*
 * Menu entry with a type, a name and an untyped value whose class depends on type.
 */
package com.sankuai.xm.ui.adapter;

public class UIPubMenuInfo {

    public String type = null;
    public String name = null;
    //value的具体类型由type决定
    public Object value = null;
}
