/*
 * Exposes MRNMapView to React Native under the name "MRNGaoDeMapView", passing type code 1 to each
 * new view. The provider given to the constructor is kept in a field and shared by all views this
 * manager creates.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapView;
import com.meituan.android.paladin.PaladinManager;

public class MRNGaoDeMapViewManager extends MRNMapViewManager {
    private MRNMapExtraProvider mrnMapExtraProvider;

    static {
        // Runs once when the class loads, recording a fixed string with PaladinManager.
        PaladinManager.record("8378cbcdff7e95451badae2e1a80be27");
    }

    @Override
    public String getName() {
        return "MRNGaoDeMapView";
    }

    public MRNGaoDeMapViewManager(MRNMapExtraProvider mRNMapExtraProvider) {
        this.mrnMapExtraProvider = mRNMapExtraProvider;
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapView(reactContext, 1, this.mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }
}
