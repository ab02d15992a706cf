package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Bitmap;

/**
 * An image that a map object (marker icon, line texture) is drawn with.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    public BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
