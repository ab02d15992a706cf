/*
 * Drives the live package's view managers with no JS engine. setUp builds a
 * ReactApplicationContext on a proxy CatalystInstance whose RCTEventEmitter records every event
 * into heard, then loads the view managers from the "MLive" package. Each test creates a view
 * through its manager, gives it an id, sets a prop and sends commands by the ids from
 * getCommandsMap. It then reads event codes back with code(). heard is a CopyOnWriteArrayList, so
 * code() can iterate it while events are appended without a ConcurrentModificationException.
 */
package com.dianping.live.live.mrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.doraemon.sdk.process.JvmReactBridge;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live pages' components: the MRN container finds the live package by its ServiceLoader key
 * "MLive"; its player component pulls the stream its src names and tells the page's JS how it
 * goes, and its pusher component sends the camera to its url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class MLiveReactPackageTest {
    /** What the page's JS side heard (no JS engine runs here): event name and data. */
    private final List<Object[]> heard = new CopyOnWriteArrayList<>();
    private ThemedReactContext context;
    private List<ViewManager> managers;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        AppStart.settle();
        AppStart.idleUntil(ServiceLoader::isInitialized);
        Application app = RuntimeEnvironment.getApplication();
        final Object emitter = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RCTEventEmitter.class},
                (proxy, method, args) -> {
                    // receiveEvent's arguments are the target view tag, the event name and the
                    // event map. The tag is dropped and the name and map are kept.
                    heard.add(new Object[]{args[1], args[2]});
                    return null;
                });
        // Proxy answers for any call on the catalyst instance. getJSModule gets the recording
        // emitter. Boolean results are false, since null would fail unboxing. An interface result
        // gets a new proxy with this same handler, so chained calls on it follow the same rules
        // instead of hitting null. Anything else is null.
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
        // Attaching the proxy instance is what lets getJSModule lookups reach the emitter.
        reactContext.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CatalystInstance.class}, answersNothing));
        context = new ThemedReactContext(reactContext, app);
        List<IMRNPackageBuilder> builders = ServiceLoader.loadServices(IMRNPackageBuilder.class, "MLive");
        ReactPackage live = builders.get(0).buildReactPackage().get(0);
        // createViewManagers is cast through List<?> to a raw ViewManager list, which is why setUp
        // suppresses the unchecked warning.
        managers = (List<ViewManager>) (List<?>) live.createViewManagers(reactContext);
    }

    @Test
    public void thePlayerComponentPlaysItsStreamAndTellsThePage() throws Exception {
        MLivePlayerModule player = (MLivePlayerModule) manager("MLivePlayer");
        MLivePlayerView view = (MLivePlayerView) player.createView(context, null);
        // Events are addressed by view id; 7 is just a distinct value.
        view.setId(7);

        player.setSrc(view, "rtmp://live.example/live/1001");
        player.receiveCommand(view, player.getCommandsMap().get("play"), null);
        // code() returns the latest onStateChange code, so the wait ends only once 2004 is the
        // most recent one.
        AppStart.idleUntil(() -> code("onStateChange") == 2004);
        assertEquals(2004, code("onStateChange"));

        // an address the player can't pull is an error to the page
        player.setSrc(view, "ftp://live.example/live/1001");
        player.receiveCommand(view, player.getCommandsMap().get("play"), null);
        // Read without waiting, so the error must be sent before receiveCommand returns.
        assertEquals(-1, code("onError"));
    }

    @Test
    public void thePusherComponentSendsTheCameraToItsUrl() throws Exception {
        MLivePusherModule pusher = (MLivePusherModule) manager("MLivePusher");
        MLivePusherView view = (MLivePusherView) pusher.createView(context, null);
        view.setId(8);
        // The shared pusher whose isPushing state the assertions read.
        MLivePusher live = MLivePusher.getInstance(RuntimeEnvironment.getApplication());

        pusher.setUrl(view, "rtmp://push.example/live/1001");
        pusher.receiveCommand(view, pusher.getCommandsMap().get("start"), null);
        // Waits for 1002 as the latest state code before checking that pushing began.
        AppStart.idleUntil(() -> code("onStateChange") == 1002);
        assertTrue(live.isPushing());

        pusher.receiveCommand(view, pusher.getCommandsMap().get("stop"), null);
        // Checked at once: stop must end pushing before receiveCommand returns.
        assertFalse(live.isPushing());
        // the pusher sends only to an rtmp address
        pusher.setUrl(view, "http://push.example/live/1001");
        pusher.receiveCommand(view, pusher.getCommandsMap().get("start"), null);
        // As with the player, the error is read without waiting, and pushing must not have begun.
        assertEquals(-1, code("onError"));
        assertFalse(live.isPushing());
    }

    private ViewManager manager(String name) {
        // Finds the manager by its React name and throws AssertionError when the package has none
        // by that name.
        for (ViewManager m : managers) {
            if (name.equals(m.getName())) {
                return m;
            }
        }
        throw new AssertionError("no component " + name);
    }

    /** The code of the last event of this name the page heard, 0 when none. */
    private int code(String event) {
        int code = 0;
        for (Object[] e : heard) {
            if (event.equals(e[0])) {
                // Each later match overwrites the earlier one. For example, onStateChange codes
                // heard as 1 and then 2004 give 2004.
                code = ((WritableMap) e[1]).getInt("code");
            }
        }
        return code;
    }
}
