/*
 * Makes MRNMapView available to React Native as "MRNMTGaoDeMapView", using type code 3, which its
 * texture counterpart "MRNMTGaoDeTextureMapView" shares. The provider passed in at construction is
 * held and handed to every view it creates.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapView;
import com.meituan.android.paladin.PaladinManager;

public class MRNMTGaoDeMapViewManager extends MRNMapViewManager {
    private MRNMapExtraProvider mrnMapExtraProvider;

    static {
        PaladinManager.record("f8b3d29d7c8c502b5f4438ab75f82657");
    }

    @Override
    public String getName() {
        return "MRNMTGaoDeMapView";
    }

    public MRNMTGaoDeMapViewManager(MRNMapExtraProvider mRNMapExtraProvider) {
        this.mrnMapExtraProvider = mRNMapExtraProvider;
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // Creation time uses the monotonic elapsedRealtime clock, so wall-clock changes cannot
        // skew it.
        return new MRNMapView(reactContext, 3, this.mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }
}
