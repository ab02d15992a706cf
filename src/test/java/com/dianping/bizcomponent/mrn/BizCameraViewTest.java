/*
 * Exercises the camera view from the "biz-mrn-module" package with no JS engine. A
 * ReactApplicationContext is given a proxy CatalystInstance whose getJSModule returns a recording
 * RCTEventEmitter, and the "GCMRNCameraView" manager is found through the service loader to create
 * the view. The test fires the fake surface callbacks by hand to start the preview. It then sends
 * "takePhoto" and "reTake" through the manager's command map, checking the visibilities and the
 * single event sent. Permissions and mounted external storage with a DCIM/Camera folder are
 * prepared first.
 */
package com.dianping.bizcomponent.mrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;

import com.dianping.bizcomponent.mrn.views.BizCusCameraLayerView;
import com.dianping.dppos.R;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.doraemon.sdk.process.JvmReactBridge;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera view an MRN page gets from the "biz-mrn-module" package the app registers: once its
 * surface is up the camera previews; "takePhoto" saves the shot, shows it in place of the preview
 * and tells the page's JS (onTake, with the photo's local id); "reTake" goes back to the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class BizCameraViewTest {

    @Test
    @SuppressWarnings("unchecked")
    public void takePhotoShowsTheShotAndTellsThePageThenReTakeGoesBackToThePreview() throws Exception {
        AppStart.settle();
        Application app = RuntimeEnvironment.getApplication();
        // Grants the camera and storage permissions up front so that the view's capture path runs
        // without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates the DCIM/Camera folder under the mounted external storage before any shot is
        // taken.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();

        // the page's JS side (no JS engine runs here) records the events sent to it
        final List<Object[]> events = new ArrayList<>();
        // Every call on the emitter appends its argument array, which the assertions read as
        // target id, event name and payload.
        final Object emitter = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RCTEventEmitter.class},
                (proxy, method, args) -> {
                    events.add(args);
                    return null;
                });
        // getJSModule returns the recording emitter and boolean methods return false. A method
        // returning an interface gets another proxy with this same handler, so chained calls get
        // an object back, and everything else returns null.
        InvocationHandler answersNothing = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                Class<?> type = method.getReturnType();
                return "getJSModule".equals(method.getName()) ? emitter
                        : type == boolean.class ? false
                        : type.isInterface() ? Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, this)
                        : null;
            }
        };
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // Binds the context to the proxy instance, so that JS module lookups reach answersNothing.
        reactContext.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CatalystInstance.class}, answersNothing));
        ThemedReactContext context = new ThemedReactContext(reactContext, app);

        // Exactly one builder must be registered under the "biz-mrn-module" key.
        List<IMRNPackageBuilder> builders = ServiceLoader.loadServices(IMRNPackageBuilder.class, "biz-mrn-module");
        assertEquals(1, builders.size());
        ViewManager manager = null;
        for (ReactPackage p : builders.get(0).buildReactPackage()) {
            // The double cast turns the raw list into a List<ViewManager>, which is why the method
            // suppresses unchecked warnings.
            for (ViewManager m : (List<ViewManager>) (List<?>) p.createViewManagers(reactContext)) {
                // If several managers share the name, the last one found is kept.
                if ("GCMRNCameraView".equals(m.getName())) {
                    manager = m;
                }
            }
        }
        assertNotNull(manager);
        BizCusCameraLayerView view = (BizCusCameraLayerView) manager.createView(context, null);
        // Id 41 is the target the emitted event must carry as its first argument.
        view.setId(41);
        View camera = view.findViewById(R.id.biz_cameraSurfaceView);
        View shot = view.findViewById(R.id.biz_previewImage);

        // the window gives the camera surface
        SurfaceHolder holder = shadowOf((android.view.SurfaceView) camera).getFakeSurfaceHolder();
        // The callback list is copied before iterating, so callbacks added or removed while firing
        // cannot disturb the loop. Each callback gets created, then changed to format 0 at
        // 1080x1920.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((android.view.SurfaceView) camera).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1080, 1920);
        }

        // Command ids are read from the manager's map, so the test does not depend on their
        // numeric values.
        int takePhoto = (Integer) manager.getCommandsMap().get("takePhoto");
        manager.receiveCommand(view, takePhoto, null);

        assertEquals(View.GONE, camera.getVisibility());
        assertEquals(View.VISIBLE, shot.getVisibility());
        // The event is sent while the command runs, so exactly one is recorded with no idling.
        assertEquals(1, events.size());
        assertEquals(41, events.get(0)[0]);
        assertEquals("onTake", events.get(0)[1]);
        String localId = ((ReadableMap) events.get(0)[2]).getString("localId");
        // localId is the prefix followed by a file path, and stripping the prefix must leave a
        // file that exists.
        assertTrue(localId, localId.startsWith("knb-media://client?url="));
        assertTrue(new File(localId.substring("knb-media://client?url=".length())).isFile());

        // reTake hides the shot and shows the camera surface again.
        manager.receiveCommand(view, (Integer) manager.getCommandsMap().get("reTake"), null);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.GONE, shot.getVisibility());
    }
}
