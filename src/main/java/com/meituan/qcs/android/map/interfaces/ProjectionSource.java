/*
 * Supplies a LatLngBounds2, through getBounds, for a projection.
 */
package com.meituan.qcs.android.map.interfaces;

import com.meituan.qcs.android.map.model.LatLngBounds2;

public interface ProjectionSource extends ObjectGetter {
    LatLngBounds2 getBounds();
}
