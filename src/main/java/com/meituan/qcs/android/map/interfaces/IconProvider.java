/*
 * Produces a marker icon bitmap from a Context.
 */
package com.meituan.qcs.android.map.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

public interface IconProvider extends ObjectGetter {
    Bitmap provideIcon(Context context);
}
