package com.meituan.android.mrn.component.map.viewmanager;

/**
 * The polyline under its second JS name, "MRNMapPolylineV2", with the same props.
 */
public class MRNMapPolylineViewV2Manager extends MRNMapPolylineViewManager {
    @Override
    public String getName() {
        return "MRNMapPolylineV2";
    }
}
