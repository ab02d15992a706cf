/*
 * Defines the events a map view sends to JavaScript. Each event class fixes its JS event name
 * through the base constructor, and dispatch sends that name together with a payload for the
 * event's view tag through RCTEventEmitter. The loaded and ready events inherit the base dispatch
 * and send an empty map. The press and marker-press events forward a map the caller built. The
 * change event assembles a nested camera payload from its stored center, zoom and continuous flag.
 */
package com.meituan.android.mrn.component.map.view.map;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.qcs.android.map.model.LatLng;

public interface MapReactEvents {
    /**
     * The self-referencing bound lets each subclass pass itself as Event's type argument.
     */
    abstract class AbstractReactEvent<T extends AbstractReactEvent> extends Event<T> {
        protected String mEventName;

        public AbstractReactEvent(int viewId, String eventName) {
            super(viewId);
            mEventName = eventName;
        }

        @Override
        public String getEventName() {
            return mEventName;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            // A fresh empty map is the default payload, so events that carry no data need not
            // override dispatch.
            WritableMap writableMap = Arguments.createMap();
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), writableMap);
        }
    }

    class MapPressReactEvent extends AbstractReactEvent<MapPressReactEvent> {
        public static final String ON_MAP_PRESS = "onPress";

        /**
         * Built by the caller and sent as is; this class adds no fields to it.
         */
        private WritableMap mWritableMap;

        public MapPressReactEvent(int viewId, WritableMap writableMap) {
            super(viewId, ON_MAP_PRESS);
            mWritableMap = writableMap;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), mWritableMap);
        }
    }

    class MapLoadedReactEvent extends AbstractReactEvent<MapLoadedReactEvent> {
        /**
         * JS handlers are matched against this exact string.
         */
        public static final String ON_MAP_LOADED = "on_map_loaded";

        public MapLoadedReactEvent(int viewId) {
            super(viewId, ON_MAP_LOADED);
        }
    }

    class MapReadyReactEvent extends AbstractReactEvent<MapReadyReactEvent> {
        public static final String ON_MAP_READY = "onMapReady";

        public MapReadyReactEvent(int viewId) {
            super(viewId, ON_MAP_READY);
        }
    }

    class MapChangeReactEvent extends AbstractReactEvent<MapChangeReactEvent> {
        public static final String ON_MAP_CHANGE = "onChange";

        /**
         * Read directly in dispatch, so it must be non-null or dispatch throws.
         */
        private LatLng mLatLng;

        private float mZoom;
        private boolean mContinuous;

        public MapChangeReactEvent(int viewId, LatLng latLng, float zoom, boolean continuous) {
            super(viewId, ON_MAP_CHANGE);
            mLatLng = latLng;
            mContinuous = continuous;
            mZoom = zoom;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            // Example: a center of (39.9, 116.4), a zoom of 12 and continuous true produce
            // {camera: {center: {latitude: 39.9, longitude: 116.4}, zoom: 12.0}, continuous:
            // true}.
            WritableMap camera = new WritableNativeMap();
            WritableMap center = new WritableNativeMap();
            WritableMap event = new WritableNativeMap();
            center.putDouble("latitude", mLatLng.latitude);
            center.putDouble("longitude", mLatLng.longitude);
            camera.putMap("center", center);
            camera.putDouble("zoom", mZoom);
            event.putMap("camera", camera);
            event.putBoolean("continuous", mContinuous);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
        }
    }

    class MapMarkerPressReactEvent extends AbstractReactEvent<MapMarkerPressReactEvent> {
        public static final String ON_MARKER_PRESS = "onMarkerPress";

        private WritableMap mWritableMap;

        /**
         * Has the same shape as the map press event, only sent under the marker press name.
         */
        public MapMarkerPressReactEvent(int viewId, WritableMap writableMap) {
            super(viewId, ON_MARKER_PRESS);
            mWritableMap = writableMap;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), mWritableMap);
        }
    }
}
