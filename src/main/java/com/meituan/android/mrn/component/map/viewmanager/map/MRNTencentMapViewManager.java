/*
 * Registers the JS element "MRNTencentMapView" and builds a plain MRNMapView for it. Children,
 * mapStyle and events are handled by MRNMapViewManager.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapView;

/**
 * The RN map view "MRNTencentMapView": the Tencent engine (AbstractMapView.TYPE_TENCENT).
 */
public class MRNTencentMapViewManager extends MRNMapViewManager {
    /**
     * Shared by every map view this manager creates; when it is null, the delegate skips mapStyle.
     */
    private MRNMapExtraProvider mrnMapExtraProvider;

    public MRNTencentMapViewManager(MRNMapExtraProvider mRNMapExtraProvider) {
        this.mrnMapExtraProvider = mRNMapExtraProvider;
    }

    @Override
    public String getName() {
        return "MRNTencentMapView";
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // Passes engine type 2, and the boot-relative elapsedRealtime as the view's creation time.
        return new MRNMapView(reactContext, 2, this.mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }
}
