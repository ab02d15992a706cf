/*
 * Exposes MRNTextureMapView to React Native under the name "MRNGaoDeTextureMapView", built with
 * type code 1, the same code the MRNMapView-based "MRNGaoDeMapView" manager uses. One provider,
 * supplied at construction, is shared by every view created.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNTextureMapView;
import com.meituan.android.paladin.PaladinManager;

public class MRNGaoDeTextureMapViewManager extends MRNMapViewManager {
    private MRNMapExtraProvider mrnMapExtraProvider;

    static {
        PaladinManager.record("e80d0a88b4e312c4e3a8192af6bdfc63");
    }

    @Override
    public String getName() {
        return "MRNGaoDeTextureMapView";
    }

    public MRNGaoDeTextureMapViewManager(MRNMapExtraProvider mRNMapExtraProvider) {
        this.mrnMapExtraProvider = mRNMapExtraProvider;
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // Each view receives its creation moment from elapsedRealtime, a monotonic clock counted
        // since boot.
        return new MRNTextureMapView(reactContext, 1, this.mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }
}
