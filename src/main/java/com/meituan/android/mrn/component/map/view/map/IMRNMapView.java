package com.meituan.android.mrn.component.map.view.map;

/**
 * A map view of the RN map component (plain or texture): its engine type and the delegate that
 * keeps its map objects and events.
 */
public interface IMRNMapView {
    int getMapType();

    MRNMapViewDelegate getMapViewDelegate();
}
