/*
 * Connects the JS "MRNMapMarker" element to MRNMarkerView. Props go straight to the view's
 * setters, and three commands are named in getCommandsMap and run by receiveCommand on the same
 * view. Once the marker is a child of a map view, the map delegate gives it its parent view and
 * routes taps on its map marker to the view's onClick.
 */
package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNMarkerView;

import java.util.Map;

/**
 * A marker on the RN map, with its content and callout views nested in it; commands show and
 * hide the callout and move the marker.
 */
public class MRNMapMarkerViewManager extends ViewGroupManager<MRNMarkerView> {
    /**
     * Command ids that JS dispatches by the names in getCommandsMap; each must match a case in
     * receiveCommand.
     */
    private static final int SHOW_CALLOUT = 1;
    private static final int HIDE_CALLOUT = 2;
    private static final int ANIMATE_TO_COORDINATE = 3;

    @Override
    public String getName() {
        return "MRNMapMarker";
    }

    @Override
    protected MRNMarkerView createViewInstance(ThemedReactContext reactContext) {
        return new MRNMarkerView(reactContext);
    }

    @ReactProp(name = "coordinate")
    public void setCoordinate(MRNMarkerView view, ReadableMap coordinate) {
        view.setPosition(coordinate);
    }

    @ReactProp(name = "icon")
    public void setIcon(MRNMarkerView view, String uri) {
        view.setIcon(uri);
    }

    @ReactProp(name = "iconSize")
    public void setIconSize(MRNMarkerView view, ReadableMap size) {
        view.setIconSize(size);
    }

    @ReactProp(name = "anchor")
    public void setAnchor(MRNMarkerView view, ReadableMap anchor) {
        view.setAnchor(anchor);
    }

    /**
     * Unlike circles and polygons, the marker keeps the fractional float zIndex.
     */
    @Override
    @ReactProp(name = "zIndex")
    public void setZIndex(MRNMarkerView view, float zIndex) {
        view.setZIndex(zIndex);
    }

    @ReactProp(name = "infoWindowEnable")
    public void setInfoWindowEnable(MRNMarkerView view, boolean enable) {
        view.setInfoWindowEnable(enable);
    }

    @ReactProp(name = "rotateAngle")
    public void setRotateAngle(MRNMarkerView view, float angle) {
        view.setRotateAngle(angle);
    }

    /**
     * This goes to setMarkerClickable rather than View.setClickable, and an unset prop restores
     * the default true.
     */
    @ReactProp(name = "clickable", defaultBoolean = true)
    public void setClickable(MRNMarkerView view, boolean clickable) {
        view.setMarkerClickable(clickable);
    }

    @ReactProp(name = "tracksViewChanges")
    public void setTracksViewChanges(MRNMarkerView view, boolean tracks) {
        view.setTracksViewChanges(tracks);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("showCallout", SHOW_CALLOUT, "hideCallout", HIDE_CALLOUT,
                "animateToCoordinate", ANIMATE_TO_COORDINATE);
    }

    @Override
    public void receiveCommand(MRNMarkerView view, int commandId, ReadableArray args) {
        // Ids not in the map fall to default and are ignored.
        switch (commandId) {
            case SHOW_CALLOUT:
                view.showInfoWindow();
                break;
            case HIDE_CALLOUT:
                view.hideInfoWindow();
                break;
            case ANIMATE_TO_COORDINATE:
                // args must carry maps at positions 0 and 1 and an int at position 2, passed on in
                // that order.
                view.animateToCoordinate(args.getMap(0), args.getMap(1), args.getInt(2));
                break;
            default:
                break;
        }
    }
}
