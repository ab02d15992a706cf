/*
 * Registers a React Native map view manager under the JS name MTRNAMapView. Both constructors hand
 * the vendor code, and optionally a MapViewCreator, to BaseRNMapViewManager, which builds every
 * view instance.
 */
package com.sankuai.meituan.mapsdk.mapview.thirdmapview;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapViewCreator;
import com.sankuai.meituan.mapsdk.mapview.BaseRNMapView;
import com.sankuai.meituan.mapsdk.mapview.BaseRNMapViewManager;

public class RNGaodeMapViewManager extends BaseRNMapViewManager {

    static {
        Paladin.trace("a922dec085c30a8bc2cf53b3940551be");
    }

    public RNGaodeMapViewManager(int mapVendor, MapViewCreator creator) {
        super(mapVendor, creator);
    }

    @Override
    public View createViewInstance(ThemedReactContext reactContext) {
        // Routes through createMapView, so overriding that one method in a subclass changes the
        // view React Native gets.
        return createMapView(reactContext);
    }

    public RNGaodeMapViewManager(int mapVendor) {
        super(mapVendor);
    }

    @Override
    public BaseRNMapView createMapView(ThemedReactContext reactContext) {
        return super.createMapView(reactContext);
    }

    @Override
    public String getName() {
        return "MTRNAMapView";
    }

}
