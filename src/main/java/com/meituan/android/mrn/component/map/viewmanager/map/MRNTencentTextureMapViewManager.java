/*
 * Registers the JS element "MRNTencentTextureMapView" and builds an MRNTextureMapView for it.
 * Children, mapStyle and events are handled by MRNMapViewManager.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNTextureMapView;

/**
 * The RN map view "MRNTencentTextureMapView": the Tencent engine in a texture view.
 */
public class MRNTencentTextureMapViewManager extends MRNMapViewManager {
    /**
     * One provider serves all views of this manager; if it is null, the delegate ignores mapStyle.
     */
    private MRNMapExtraProvider mrnMapExtraProvider;

    public MRNTencentTextureMapViewManager(MRNMapExtraProvider mRNMapExtraProvider) {
        this.mrnMapExtraProvider = mRNMapExtraProvider;
    }

    @Override
    public String getName() {
        return "MRNTencentTextureMapView";
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // Engine type 2 as for the plain Tencent view, with elapsedRealtime as the creation time.
        return new MRNTextureMapView(reactContext, 2, this.mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }
}
