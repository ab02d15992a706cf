/*
 * Each test builds a ReactApplicationContext over a bridge that does nothing, wraps it in a
 * ThemedReactContext, and picks the map manager of a given name and the marker manager from the
 * package. Views are created and nested through those managers as React Native would do it. The
 * map behind the view's delegate is then read to check the markers and the camera. The map
 * manager's name decides what backs the view: "MRNGaoDeMapView" gives the Amap adapter's map,
 * while "MRNMTGaoDeMapView" gives a map SDK view whose engine a stored config can change. That
 * config is cleared after each test.
 */
package com.meituan.android.mrn.component.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;
import android.view.ViewGroup;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSIModule;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeArrayInterface;
import com.facebook.react.bridge.NativeDeltaClient;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.component.map.view.childview.MRNMarkerView;
import com.meituan.android.mrn.component.map.view.map.IMRNMapView;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapMarkerViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMapViewManager;
import com.meituan.qcs.android.map.amapadapter.AmapMapAdapterImpl;
import com.meituan.qcs.android.map.factory.MapObjectFactory;
import com.meituan.qcs.android.map.interfaces.Marker2;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.LatLng;
import com.sankuai.meituan.mapsdk.gaodeadapter.GaodeMapAdapter;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapPreference;
import com.sankuai.meituan.mapsdk.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The RN map component as its package hands it to React Native: a marker view nested in a Gaode
 * map view goes on the map at its coordinate, and leaves it when the RN side removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MRNMapReactPackageTest {

    /**
     * These fields are set by createManagers, which every test calls first; they are null until
     * then.
     */
    private ThemedReactContext context;
    private MRNMapViewManager mapManager;
    private MRNMapMarkerViewManager markerManager;

    @After
    public void forgetMapConfig() {
        // Clearing the stored config keeps a config set by one test from reaching the map views
        // made in the next.
        MapPreference.getInstance(RuntimeEnvironment.getApplication()).setMapConfig(null);
    }

    /** The package's managers as React Native gets them; the map manager is the one of that name. */
    @SuppressWarnings("unchecked")
    private void createManagers(String mapViewName) {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // no JS bridge runs here: a bridge that answers nothing, for the contexts' queues
        reactContext.initializeWithInstance(new NoBridge());
        context = new ThemedReactContext(reactContext, app);
        // The double cast through List<?> lets each entry be read as a ViewManager for its name;
        // the unchecked warning is suppressed on the method.
        for (ViewManager manager : (List<ViewManager>) (List<?>) new MRNMapReactPackage().createViewManagers(reactContext)) {
            // Managers other than the named map and the marker are skipped. If either of the two
            // is never found, the asserts below fail at once.
            if (mapViewName.equals(manager.getName())) {
                mapManager = (MRNMapViewManager) manager;
            } else if ("MRNMapMarker".equals(manager.getName())) {
                markerManager = (MRNMapMarkerViewManager) manager;
            }
        }
        assertNotNull(mapManager);
        assertNotNull(markerManager);
    }

    @Test
    public void markerNestedInMapViewGoesOnAndOffTheMap() {
        createManagers("MRNGaoDeMapView");

        ViewGroup mapView = mapManager.createView(context, null);
        MRNMarkerView marker = markerManager.createView(context, null);
        // The coordinate is set before the marker is nested, so it goes on the map already at
        // 31.23, 121.47.
        markerManager.setCoordinate(marker, JavaOnlyMap.of("latitude", 31.23, "longitude", 121.47));
        mapManager.addView(mapView, marker, 0);

        // The map is reached through the view's delegate, and its marker list is what the
        // assertions read.
        AmapMapAdapterImpl.StandInMap map = ((IMRNMapView) mapView).getMapViewDelegate().getMap().get();
        List<Marker2> markers = map.getMarkers();
        assertEquals(1, markers.size());
        // A delta of 0 demands exactly the coordinate that was set.
        assertEquals(31.23, markers.get(0).getPosition().latitude, 0);
        assertEquals(121.47, markers.get(0).getPosition().longitude, 0);

        // Removing child 0 from the map view must also take its marker off the map.
        mapManager.removeViewAt(mapView, 0);
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void markerTakenOffTheMapStaysOffWhenItsPropsChange() {
        createManagers("MRNGaoDeMapView");
        ViewGroup mapView = mapManager.createView(context, null);
        MRNMarkerView marker = markerManager.createView(context, null);
        markerManager.setCoordinate(marker, JavaOnlyMap.of("latitude", 31.23, "longitude", 121.47));
        mapManager.addView(mapView, marker, 0);
        AmapMapAdapterImpl.StandInMap map = ((IMRNMapView) mapView).getMapViewDelegate().getMap().get();
        mapManager.removeViewAt(mapView, 0);

        // The detached marker gets a new coordinate, and that must not put it back on the map.
        markerManager.setCoordinate(marker, JavaOnlyMap.of("latitude", 31.24, "longitude", 121.48));

        assertTrue(map.getMarkers().isEmpty());
    }

    /**
     * A map view over the map SDK (Gaode engine, type 3): a nested marker goes on the SDK's map and
     * leaves it, and a camera move from the map factory moves the SDK map's camera.
     */
    @Test
    public void markerAndCameraOfMapSdkViewReachTheSdkMap() {
        // This name gives the view backed by the map SDK instead of the adapter map used in the
        // other tests.
        createManagers("MRNMTGaoDeMapView");
        ViewGroup mapView = mapManager.createView(context, null);
        MRNMarkerView marker = markerManager.createView(context, null);
        markerManager.setCoordinate(marker, JavaOnlyMap.of("latitude", 31.23, "longitude", 121.47));
        mapManager.addView(mapView, marker, 0);

        QcsMap qcsMap = ((IMRNMapView) mapView).getMapViewDelegate().getMap();
        // get() returns the SDK map itself, so the marker checks look past the QcsMap wrapper.
        GaodeMapAdapter.StandInMap sdkMap = qcsMap.get();
        assertEquals(1, sdkMap.getMapScreenMarkers().size());
        assertEquals(121.47, sdkMap.getMapScreenMarkers().get(0).getPosition().longitude, 0);

        // An object made at 30.5, 114.3 is added as an overlay, and the camera target then reads
        // 30.5 both on the SDK map and through the wrapper.
        qcsMap.addOverlay(MapObjectFactory.createAtLatLng(new LatLng(30.5, 114.3)));
        assertEquals(30.5, sdkMap.getCameraPosition().target.latitude, 0);
        assertEquals(30.5, qcsMap.getCameraPosition().target.latitude, 0);

        mapManager.removeViewAt(mapView, 0);
        assertTrue(sdkMap.getMapScreenMarkers().isEmpty());
    }

    /** The stored adapter config's command 11 moves a Gaode map to the Baidu engine. */
    @Test
    public void storedCommandElevenMovesGaodeMapToBaidu() {
        // The config is stored before the managers and the view are made, so the view created
        // below already has it.
        MapPreference.getInstance(RuntimeEnvironment.getApplication()).setMapConfig("{\"adapter\":{\"command\":{\"intent\":11}}}");
        createManagers("MRNMTGaoDeMapView");
        ViewGroup mapView = mapManager.createView(context, null);
        // The SDK's MapView is the map view's first child; its adapter reports the map type.
        MapView sdkView = (MapView) mapView.getChildAt(0);
        assertEquals(2, sdkView.getMapAdapter().getMapType());
    }

    /** No JS bridge runs here: a bridge with no modules, bundle or queues. */
    private static final class NoBridge implements CatalystInstance {
        /**
         * Each bridge method does nothing or returns false, null or an empty value, so nothing
         * from the JS side ever runs.
         */
        public void runJSBundle() { }
        public boolean hasRunJSBundle() { return false; }
        public String getSourceURL() { return null; }
        public void invokeCallback(int id, NativeArrayInterface args) { }
        public void callFunction(String module, String method, NativeArray args) { }
        public void destroy() { }
        public boolean isDestroyed() { return false; }
        public void initialize() { }
        /**
         * The contexts receive a queue configuration, but each of its queue threads is null.
         */
        public ReactQueueConfiguration getReactQueueConfiguration() {
            return new ReactQueueConfiguration() {
                public MessageQueueThread getUIQueueThread() { return null; }
                public MessageQueueThread getNativeModulesQueueThread() { return null; }
                public MessageQueueThread getJSQueueThread() { return null; }
                public void destroy() { }
            };
        }
        public <T extends JavaScriptModule> T getJSModule(Class<T> type) { return null; }
        public <T extends NativeModule> boolean hasNativeModule(Class<T> type) { return false; }
        public <T extends NativeModule> T getNativeModule(Class<T> type) { return null; }
        public NativeModule getNativeModule(String name) { return null; }
        public <T extends JSIModule> T getJSIModule(Class<T> type) { return null; }
        /**
         * An empty list is returned, so anything iterating the native modules finds none.
         */
        public Collection<NativeModule> getNativeModules() { return Collections.emptyList(); }
        public void extendNativeModules(NativeModuleRegistry registry) { }
        public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) { }
        public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) { }
        public void registerSegment(int id, String path) { }
        public void setGlobalVariable(String name, String value) { }
        public JavaScriptContextHolder getJavaScriptContextHolder() { return null; }
        public void addJSIModules(List<JSIModuleSpec> modules) { }
        public void handleMemoryPressure(int level) { }
        public void loadScriptFromAssets(AssetManager assets, String url, boolean sync) { }
        public void loadScriptFromFile(String file, String url, boolean sync) { }
        public void loadScriptFromDeltaBundle(String url, NativeDeltaClient client, boolean sync) { }
        public void setSourceURLs(String deviceURL, String remoteURL) { }
    }
}
