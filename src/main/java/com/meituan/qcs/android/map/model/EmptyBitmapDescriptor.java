/*
 * A BaseBitmapDescriptor whose getIconObject always returns null, for descriptors that carry no
 * image.
 */
package com.meituan.qcs.android.map.model;

/**
 * Bitmap descriptor without an icon object.
 */
public class EmptyBitmapDescriptor extends BaseBitmapDescriptor {

    static {
        com.meituan.android.paladin.b.a("1946bef7094763794a0afc3d8ac11618");
    }

    @Override
    public <T> T getIconObject() {
        return null;
    }
}
