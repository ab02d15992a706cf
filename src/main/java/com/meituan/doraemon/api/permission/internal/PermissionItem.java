/*
 * Holds one permission entry's name, describe text, type and icon; both managers show name in
 * their dialogs. clone gives a field-by-field copy, or null if cloning fails.
 */
package com.meituan.doraemon.api.permission.internal;

import com.meituan.android.paladin.b;

public class PermissionItem implements Cloneable{

    public String name;
    public String describe;
    public String type;
    public int icon;

    @Override
    public PermissionItem clone(){
        try {
            return (PermissionItem) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    static {
        b.a("ce9f1bfd452a83bbff674b00dc99abb2");
    }
}
