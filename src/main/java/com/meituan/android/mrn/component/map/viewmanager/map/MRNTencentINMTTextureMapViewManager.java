/*
 * Works like the MRNMapView manager but creates MRNTextureMapView instances, passing the same
 * fixed integer, the provider given at construction and the creation timestamp.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNTextureMapView;
import com.meituan.android.paladin.PaladinResources;

public class MRNTencentINMTTextureMapViewManager extends MRNMapViewManager {

    private MRNMapExtraProvider mrnMapExtraProvider;

    static {
        PaladinResources.register("ba559fc7545438049ce1059931e63d4e");
    }

    public MRNTencentINMTTextureMapViewManager(MRNMapExtraProvider mrnMapExtraProvider) {
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        return new MRNTextureMapView(reactContext, 7, mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }

    @Override
    public String getName() {
        // React Native finds view managers by this string, so it must differ from the MRNMapView
        // manager's name for JavaScript to pick this texture variant.
        return "MRNTencentINMTTextureMapView";
    }
}
