/*
 * Adapts one Bitmap to IconProvider, returning the same instance whatever Context is passed.
 */
package com.meituan.qcs.android.map.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.meituan.qcs.android.map.interfaces.IconProvider;

/**
 * holding a {@link android.graphics.Bitmap} object, implementing {@link IconProvider} interface.
 */
public class BitmapHolder implements IconProvider {

    private Bitmap bitmap;

    static {
        com.meituan.android.paladin.b.a("0be41fda0c12ccb85af8cd3461abcd23");
    }

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap provideIcon(Context context) {
        return bitmap;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) bitmap;
    }
}
