/*
 * Registers the React Native view manager named "MRNGaoDe2DMapView", which builds MRNMapView
 * instances with the integer type code 9. The map extra provider passed to the constructor is
 * stored once and shared by every view this manager creates.
 */
package com.meituan.android.mrn.component.map.viewmanager.map;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.view.map.MRNMapView;
import com.meituan.android.paladin.PaladinManager;

public class MRNGaoDe2DMapViewManager extends MRNMapViewManager {
    MRNMapExtraProvider mrnMapExtraProvider;

    static {
        PaladinManager.record("afc628a6e7164b159deb7384c4483b40");
    }

    @Override
    public String getName() {
        return "MRNGaoDe2DMapView";
    }

    public MRNGaoDe2DMapViewManager(MRNMapExtraProvider mRNMapExtraProvider) {
        this.mrnMapExtraProvider = mRNMapExtraProvider;
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // Creation time uses the monotonic elapsedRealtime clock, unaffected by wall-clock
        // changes.
        return new MRNMapView(reactContext, 9, this.mrnMapExtraProvider, SystemClock.elapsedRealtime());
    }
}
