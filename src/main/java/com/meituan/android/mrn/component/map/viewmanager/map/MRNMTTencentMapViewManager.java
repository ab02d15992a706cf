/*
 * Registers the JS element "MRNMTTencentMapView" and builds a plain MRNMapView for it. Children,
 * mapStyle and events are handled by MRNMapViewManager.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapView;

/**
 * The RN map view "MRNMTTencentMapView": the Tencent engine through the Meituan map SDK (AbstractMapView.TYPE_MEITUAN_TENCENT).
 */
public class MRNMTTencentMapViewManager extends MRNMapViewManager {
    /**
     * Shared by every map view this manager creates; when it is null, the delegate skips mapStyle.
     */
    private MRNMapExtraProvider mrnMapExtraProvider;

    public MRNMTTencentMapViewManager(MRNMapExtraProvider mRNMapExtraProvider) {
        this.mrnMapExtraProvider = mRNMapExtraProvider;
    }

    @Override
    public String getName() {
        return "MRNMTTencentMapView";
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // Passes engine type 4, and the boot-relative elapsedRealtime as the view's creation time.
        return new MRNMapView(reactContext, 4, this.mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }
}
