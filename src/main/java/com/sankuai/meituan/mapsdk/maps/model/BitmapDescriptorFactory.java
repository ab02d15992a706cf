package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Bitmap;

/**
 * Makes {@link BitmapDescriptor}s for map objects.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
