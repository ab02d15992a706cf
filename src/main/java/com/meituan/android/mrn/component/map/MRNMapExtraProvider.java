/*
 * Host hook for map setup by business type: it applies a custom style to a map, gives a cache
 * directory and returns a location source for a type.
 */
package com.meituan.android.mrn.component.map;

import android.content.Context;

import com.meituan.qcs.android.map.interfaces.MapReadyRegistry;
import com.meituan.qcs.android.map.interfaces.QcsMap;

import java.io.File;

public interface MRNMapExtraProvider {

    void updateCustomMapStyle(String type, Context context, QcsMap qcsMap);

    File getCacheDir();

    MapReadyRegistry getLocationSource(String type);
}
