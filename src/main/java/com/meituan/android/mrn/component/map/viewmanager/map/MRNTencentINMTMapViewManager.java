/*
 * Creates the MRNMapView behind a React Native map component, giving each view the provider passed
 * to this manager's constructor, a fixed integer and its creation time.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapView;
import com.meituan.android.paladin.PaladinResources;

public class MRNTencentINMTMapViewManager extends MRNMapViewManager {
    private MRNMapExtraProvider mrnMapExtraProvider;

    static {
        PaladinResources.register("e0240dea4d939404e487ae9cc3b279fd");
    }

    public MRNTencentINMTMapViewManager(MRNMapExtraProvider mrnMapExtraProvider) {
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // elapsedRealtime counts milliseconds since boot, so each view gets its creation moment on
        // a clock that ignores wall-clock changes.
        return new MRNMapView(reactContext, 7, mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }

    @Override
    public String getName() {
        return "MRNTencentINMTMapView";
    }
}
