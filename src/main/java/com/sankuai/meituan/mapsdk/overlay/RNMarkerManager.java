/*
 * Exposes RNMarker to React Native as MTRNMarkerView and forwards props to RNMarker setters. It
 * handles one command, setIcon, which reloads the icon from a URI given at run time. Because this
 * is a ViewGroupManager, RNMarker can receive children, so RNCallout and RNMarkerContent children
 * reach RNMarker.addView.
 */
package com.sankuai.meituan.mapsdk.overlay;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.paladin.Paladin;

import java.util.Map;

import javax.annotation.Nullable;

public class RNMarkerManager extends ViewGroupManager {

    static {
        Paladin.trace("43a686efb7ffb2521abb80486dd17fec");
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return createMarker(reactContext);
    }

    @Override
    public void receiveCommand(View view, int commandId, @Nullable ReadableArray args) {
        RNMarker marker = (RNMarker) view;
        handleCommand(marker, commandId, args);
    }

    /**
     * Overrides the base zIndex prop setter that takes any View and delegates to the RNMarker
     * overload, so the value is applied to the marker.
     */
    @Override
    @ReactProp(name = "zIndex")
    public void setZIndex(View view, float index) {
        this.setZIndex((RNMarker) view, index);
    }

    protected RNMarker createMarker(ThemedReactContext reactContext) {
        return new RNMarker(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS refers to the command by the name setIcon, and its id 0 is what receiveCommand passes
        // to handleCommand.
        return MapBuilder.<String, Integer>builder()
                .put("setIcon", setIcon)
                .build();
    }

    /**
     * This id must match the value in getCommandsMap and the case label in handleCommand.
     */
    private final static int setIcon = 0;

    /**
     * Unknown command ids are ignored. An exception from setIcon, for example on null args, is
     * caught and printed, so it does not propagate out of receiveCommand.
     */
    public void handleCommand(RNMarker marker, int commandId, @Nullable ReadableArray args) {


        switch (commandId) {
            case setIcon:
                try {
                    marker.setIcon(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default: {
            }
        }
    }

    @ReactProp(name = "coordinate")
    public void setCoordinate(RNMarker marker, ReadableMap p) {
        marker.setCoordinate(p);
    }

    /**
     * Prop form of the icon: a URI string that RNMarker loads asynchronously. A null or empty
     * value keeps the current icon.
     */
    @ReactProp(name = "icon")
    public void setIcon(RNMarker marker, String uri) {
        marker.setIcon(uri);
    }

    @ReactProp(name = "title")
    public void setTitle(RNMarker marker, String title) {
        marker.setTitle(title);
    }

    @ReactProp(name = "zIndex")
    public void setZIndex(RNMarker marker, float index) {
        marker.setZIndex(index);
    }

    @ReactProp(name = "anchor")
    public void setAnchor(RNMarker marker, ReadableMap anchor) {
        marker.setAnchor(anchor);
    }

    /**
     * With defaultBoolean true, removing the canShowCallout prop in JS sets the marker back to
     * showing callouts.
     */
    @ReactProp(name = "canShowCallout", defaultBoolean = true)
    public void setCanShowCallout(RNMarker marker, boolean canShowCallout) {
        marker.setCanShowCallout(canShowCallout);
    }

    /**
     * Expects a map with x and y entries.
     */
    @ReactProp(name = "calloutOffset")
    public void setCalloutOffset(RNMarker marker, ReadableMap offset) {
        marker.setCalloutOffset(offset);
    }

    @ReactProp(name = "extData")
    public void setExtData(RNMarker marker, ReadableMap extData) {
        marker.setExtData(extData);
    }

    @Override
    public String getName() {
        return "MTRNMarkerView";
    }
}
