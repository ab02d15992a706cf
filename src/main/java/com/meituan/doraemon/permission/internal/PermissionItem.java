/*
 * Holds display data for one permission (a name, a type, a description and an icon id) and can
 * return a copy of itself.
 */
package com.meituan.doraemon.permission.internal;

import com.meituan.android.paladin.b;

public class PermissionItem implements Cloneable{
    public String name;         //Permission描述
    public String type;         //Permission类型说明
    public String describe;     //Permission描述
    public int icon;

    static {
        b.a("ba5f485e1dc748c08374dfb35ad1004a");
    }

    @Override
    public PermissionItem clone() {
        try {
            // A shallow copy from Object.clone; the class is Cloneable, so the catch returning
            // null is not reached.
            return (PermissionItem)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
