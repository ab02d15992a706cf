/*
 * Makes MRNTextureMapView available to React Native as "MRNMTGaoDeTextureMapView", constructing
 * each view with type code 3 and the provider stored by the constructor. getName must return this
 * exact string, since it is the name React Native uses to find the manager.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNTextureMapView;
import com.meituan.android.paladin.PaladinManager;

public class MRNMTGaoDeTextureMapViewManager extends MRNMapViewManager {
    private MRNMapExtraProvider mrnMapExtraProvider;

    static {
        PaladinManager.record("8b7323687ddc5f516e797e89172e2c77");
    }

    @Override
    public String getName() {
        return "MRNMTGaoDeTextureMapView";
    }

    public MRNMTGaoDeTextureMapViewManager(MRNMapExtraProvider mRNMapExtraProvider) {
        this.mrnMapExtraProvider = mRNMapExtraProvider;
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // A fresh elapsedRealtime reading is taken for every view.
        return new MRNTextureMapView(reactContext, 3, this.mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }
}
