/*
 * Registers "MRNMTBaiduTextureMapView", creating an MRNTextureMapView with type code 8 for each
 * instance React Native requests. The map extra provider stored at construction is shared by all
 * those views rather than created per view.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNTextureMapView;
import com.meituan.android.paladin.PaladinManager;

public class MRNMTBaiduTextureMapViewManager extends MRNMapViewManager {
    private MRNMapExtraProvider mrnMapExtraProvider;

    static {
        // Runs once at class load to record a fixed string with PaladinManager.
        PaladinManager.record("a2afc28597ae9b8ba32e1f750cea5a6a");
    }

    @Override
    public String getName() {
        return "MRNMTBaiduTextureMapView";
    }

    public MRNMTBaiduTextureMapViewManager(MRNMapExtraProvider mRNMapExtraProvider) {
        this.mrnMapExtraProvider = mRNMapExtraProvider;
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        return new MRNTextureMapView(reactContext, 8, this.mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }
}
