/*
 * Contract for map child views: expose a map object through getFeature, and attach or detach
 * themselves with addToMap and removeFromMap.
 */
package com.meituan.android.mrn.component.map.view.childview;

import com.meituan.qcs.android.map.interfaces.MapObject;
import com.meituan.qcs.android.map.interfaces.QcsMap;

public interface MRNMapChildView {

  MapObject getFeature();

  void addToMap(QcsMap map);

  void removeFromMap(QcsMap map);
}
