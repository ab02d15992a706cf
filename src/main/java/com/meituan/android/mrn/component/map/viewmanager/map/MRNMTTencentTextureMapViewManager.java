/*
 * Registers the JS element "MRNMTTencentTextureMapView" and builds an MRNTextureMapView for it.
 * Children, mapStyle and events are handled by MRNMapViewManager.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNTextureMapView;

/**
 * The RN map view "MRNMTTencentTextureMapView": the Tencent engine through the Meituan map SDK, in a texture view.
 */
public class MRNMTTencentTextureMapViewManager extends MRNMapViewManager {
    /**
     * One provider serves all views of this manager; if it is null, the delegate ignores mapStyle.
     */
    private MRNMapExtraProvider mrnMapExtraProvider;

    public MRNMTTencentTextureMapViewManager(MRNMapExtraProvider mRNMapExtraProvider) {
        this.mrnMapExtraProvider = mRNMapExtraProvider;
    }

    @Override
    public String getName() {
        return "MRNMTTencentTextureMapView";
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // Same engine type 4 as the plain view, with the boot-relative elapsedRealtime as the
        // creation time.
        return new MRNTextureMapView(reactContext, 4, this.mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }
}
