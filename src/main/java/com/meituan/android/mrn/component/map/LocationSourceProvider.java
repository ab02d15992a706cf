/*
 * Pairs a map location source with a business tag used to look it up.
 */
package com.meituan.android.mrn.component.map;

import com.meituan.qcs.android.map.interfaces.MapReadyRegistry;

@Deprecated
public interface LocationSourceProvider {

    String getBusinessTagName();

    MapReadyRegistry getLocationSource();
}
