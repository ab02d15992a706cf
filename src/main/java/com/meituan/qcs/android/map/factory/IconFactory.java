/*
 * Builds IconProvider values from bitmaps, decoding asset files read from the classpath under
 * /assets/. A failed load returns null instead of throwing.
 */
package com.meituan.qcs.android.map.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meituan.qcs.android.map.interfaces.IconProvider;
import com.meituan.qcs.android.map.model.BitmapHolder;

import java.io.InputStream;

public final class IconFactory {

    static {
        com.meituan.android.paladin.b.a("bfc91d3f85d004a25d13eab27329ef7e");
    }

    private IconFactory() {}

    /**
     * Returns null when default_marker.png cannot be loaded.
     */
    public static IconProvider defaultIcon() {
        return fromAsset("default_marker.png");
    }

    public static IconProvider fromAsset(String name) {
        try {
            // A missing resource or any thrown exception is printed and turned into null. A stream
            // that does not decode gives a null bitmap, which fromBitmap also turns into null.
            InputStream inputStream = IconFactory.class.getResourceAsStream("/assets/" + name);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return fromBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static IconProvider fromBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        return new BitmapHolder(bitmap);
    }
}
