/*
 * Follows the floating live player from the bridge call to the window it leaves. setUp loads the
 * float bridge module through ServiceLoader. open() calls openFloatWindow with a play URL and a
 * back URL and returns the filled Answer. The service the bridge started is then built and started
 * with Robolectric, and its window is found among the WindowManager shadow's views. Touch events
 * are dispatched straight to that view to check dragging and tapping. tearDown destroys the
 * service and revokes the overlay permission, so each test starts without it.
 */
package com.dianping.live.live.livefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dianping.live.live.mrn.MLiveFloatBridgeModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.doraemon.sdk.process.JvmReactBridge;
import com.meituan.doraemon.sdk.process.MiniAppPage;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The floating live player: the live page asks the live package's float bridge (ServiceLoader key
 * "MLive") to open it; with the overlay permission its service shows the stream in a small window
 * over other apps, which can be dragged, and a tap stops it and goes back to the live room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class MLiveFloatPlayerTest {
    private Application app;
    private MLiveFloatBridgeModule bridge;
    /**
     * Null until a test builds the service; the test without the permission never does.
     */
    private ServiceController<MLiveFloatPlayerService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.settle();
        AppStart.idleUntil(ServiceLoader::isInitialized);
        // Depends on the ServiceLoader initialization awaited just above; the cast fails if the
        // first native module is not the float bridge.
        bridge = (MLiveFloatBridgeModule) ServiceLoader.loadServices(IMRNPackageBuilder.class, "MLive").get(0).buildReactPackage().get(0)
                .createNativeModules(new ReactApplicationContext(app)).get(0);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        // ShadowSettings holds this flag statically, so it is reset for the next test.
        ShadowSettings.setCanDrawOverlays(false);
    }

    @Test
    public void theFloatWindowPlaysTheLiveMovesAndATapGoesBackToTheRoom() throws Exception {
        // Granted before open, because the bridge checks the permission when it is asked to open.
        ShadowSettings.setCanDrawOverlays(true);
        MiniAppPage.Answer opened = open();
        assertEquals(Boolean.TRUE, opened.value);
        // The intent the bridge started is what the service is built from; startCommand gets flags
        // 0 and start id 1.
        service = Robolectric.buildService(MLiveFloatPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        MLiveFloatPlayerView window = floatWindow(windows);
        assertTrue(window.getPlayer().isPlaying());
        // The window's x before the drag, to compare against after it.
        int x = ((WindowManager.LayoutParams) window.getLayoutParams()).x;

        // The finger goes down at (10, 10) and moves to (110, 60), which is +100 in x, so the
        // window's x must end up exactly 100 further along.
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_MOVE, 110, 60);
        touch(window, MotionEvent.ACTION_UP, 110, 60);
        assertEquals(x + 100, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        // A drag moves the window but must not stop the service.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // A down and an up at the same point with no move count as a tap. The tap must open the
        // back URL, stop the service, stop the player and detach the window, leaving it with no
        // parent.
        touch(window, MotionEvent.ACTION_DOWN, 110, 60);
        touch(window, MotionEvent.ACTION_UP, 110, 60);
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals("dpmer://mlive?liveId=1001", room.getDataString());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(window.getPlayer().isPlaying());
        assertNull(window.getParent());
    }

    @Test
    public void withoutTheOverlayPermissionNoWindowOpens() throws Exception {
        MiniAppPage.Answer opened = open();

        // Without the permission the Answer carries this error code and the bridge starts no
        // service.
        assertEquals("E_OVERLAY_PERMISSION", opened.code);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * The Answer is read as soon as openFloatWindow returns, so the bridge must settle it before
     * returning.
     */
    private MiniAppPage.Answer open() throws Exception {
        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        bridge.openFloatWindow(JavaOnlyMap.of("playUrl", "rtmp://live.example/live/1001",
                "info", JavaOnlyMap.of("backUrl", "dpmer://mlive?liveId=1001")), answer);
        return answer;
    }

    private static MLiveFloatPlayerView floatWindow(WindowManager windows) {
        // Scans the views added through the window manager and returns the first float player
        // view. It throws AssertionError when none is shown.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof MLiveFloatPlayerView) {
                return (MLiveFloatPlayerView) view;
            }
        }
        throw new AssertionError("no float window shown");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, with meta state 0. The event is recycled
        // after dispatch, so the view must not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
