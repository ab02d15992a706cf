/*
 * Registers a React Native map view manager under the JS name MTRNQMapView. Both constructors
 * forward the vendor code, and optionally a MapViewCreator, to BaseRNMapViewManager, which builds
 * every view instance.
 */
package com.sankuai.meituan.mapsdk.mapview.thirdmapview;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapViewCreator;
import com.sankuai.meituan.mapsdk.mapview.BaseRNMapView;
import com.sankuai.meituan.mapsdk.mapview.BaseRNMapViewManager;

public class RNTencentMapViewManager extends BaseRNMapViewManager {

    static {
        Paladin.trace("ffdb9c83d31c870e89e329c8e8865fd8");
    }

    @Override
    public View createViewInstance(ThemedReactContext reactContext) {
        // Delegates to createMapView, so a subclass override of that method also controls the view
        // React Native receives.
        return createMapView(reactContext);
    }

    public RNTencentMapViewManager(int mapVendor, MapViewCreator creator) {
        super(mapVendor, creator);
    }

    public RNTencentMapViewManager(int mapVendor) {
        super(mapVendor);
    }

    @Override
    public BaseRNMapView createMapView(ThemedReactContext reactContext) {
        return super.createMapView(reactContext);
    }

    @Override
    public String getName() {
        return "MTRNQMapView";
    }
}
