/*
 * Registers a React Native map view manager under the JS name MTRNBMKMapView. Both constructors
 * pass the vendor code, and optionally a MapViewCreator, to BaseRNMapViewManager, which then
 * builds every view instance.
 */
package com.sankuai.meituan.mapsdk.mapview.thirdmapview;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapViewCreator;
import com.sankuai.meituan.mapsdk.mapview.BaseRNMapView;
import com.sankuai.meituan.mapsdk.mapview.BaseRNMapViewManager;

public class RNBaiduMapViewManager extends BaseRNMapViewManager {

    static {
        Paladin.trace("ec232b77d4ae333e50b32d94050a1e32");
    }

    public RNBaiduMapViewManager(int mapVendor) {
        super(mapVendor);
    }

    @Override
    public View createViewInstance(ThemedReactContext reactContext) {
        // Goes through createMapView, so a subclass that overrides that method also decides which
        // view React Native receives.
        return createMapView(reactContext);
    }

    public RNBaiduMapViewManager(int mapVendor, MapViewCreator creator) {
        super(mapVendor, creator);
    }

    @Override
    public BaseRNMapView createMapView(ThemedReactContext reactContext) {
        return super.createMapView(reactContext);
    }

    @Override
    public String getName() {
        return "MTRNBMKMapView";
    }
}
