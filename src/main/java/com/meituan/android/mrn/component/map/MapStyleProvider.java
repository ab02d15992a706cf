/*
 * Applies a custom style to a map when its business tag matches the requested type.
 */
package com.meituan.android.mrn.component.map;

import android.content.Context;

import com.meituan.qcs.android.map.interfaces.QcsMap;

@Deprecated
public interface MapStyleProvider {

    String getBusinessTagName();

    void setCustomMapStyle(Context context, QcsMap qcsMap);
}
