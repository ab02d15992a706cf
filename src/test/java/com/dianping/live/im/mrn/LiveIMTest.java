/*
 * Runs the live IM native module end to end with no JS engine. The module comes from the
 * ServiceLoader package builder, and its ReactApplicationContext is backed by proxies so that
 * every device event it emits is recorded in a list. Messages are then fed straight into the
 * callbacks registered with the push service. The room hears exactly one event while it is created
 * and none after it is destroyed. The module is kept in a field so tearDown can release it.
 */
package com.dianping.live.im.mrn;

import static org.junit.Assert.assertEquals;

import com.dianping.sharkpush.SharkPushRequest;
import com.dianping.sharkpush.SharkPushService;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.doraemon.sdk.process.JvmReactBridge;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Live-room IM: the MRN container finds the package by its ServiceLoader key "live_im_rn_builder";
 * a live page's JS creates its LiveIMModule with a request id and then hears each message pushed
 * on the live push topic ("dzu_live_push") as an event, until it destroys it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class LiveIMTest {
    /**
     * Stays null when the test fails before the module is created, which is why tearDown checks
     * it.
     */
    private LiveIMModule module;

    @After
    public void tearDown() {
        // Guards against a failure in setup that left no module to release.
        if (module != null) {
            module.onCatalystInstanceDestroy();
        }
    }

    @Test
    public void aCreatedRoomHearsPushedMessagesUntilItIsDestroyed() throws Exception {
        // Start-up tasks must settle and ServiceLoader must be initialized before loadServices, or
        // the builder list may be empty and get(0) throws.
        AppStart.settle();
        AppStart.idleUntil(ServiceLoader::isInitialized);
        final List<Object[]> emitted = new ArrayList<>();
        // Records every call on the emitter proxy. For emit(name, data), args[0] is the event name
        // and args[1] the payload, which is how the assertions below read it.
        final Object emitter = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceEventManagerModule.RCTDeviceEventEmitter.class}, (proxy, method, args) -> {
                    emitted.add(args);
                    return null;
                });
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // ReactContext offers no public setter for its catalyst instance, so a proxy is injected
        // by reflection. getJSModule hands back the recording emitter. Boolean methods answer
        // false, because a null returned for a primitive would throw on unboxing. Everything else
        // answers null.
        Field js = ReactContext.class.getDeclaredField("mCatalystInstance");
        js.setAccessible(true);
        js.set(context, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CatalystInstance.class},
                (proxy, method, args) -> "getJSModule".equals(method.getName()) ? emitter
                        : method.getReturnType() == boolean.class ? false : null));
        // Takes the first builder under the key, its first package and that package's first native
        // module; the cast fails if that module is not a LiveIMModule.
        List<IMRNPackageBuilder> builders = ServiceLoader.loadServices(IMRNPackageBuilder.class, "live_im_rn_builder");
        ReactPackage im = builders.get(0).buildReactPackage().get(0);
        module = (LiveIMModule) im.createNativeModules(context).get(0);
        assertEquals("LiveIMModule", module.getName());

        // Registers the room before pushing, because push only reaches the registrations that
        // exist at the moment it runs.
        module.create("room-7");
        push("{\"type\":\"like\",\"count\":3}");
        // One registration heard one push, so exactly one event was emitted.
        assertEquals(1, emitted.size());
        assertEquals("LiveIMMessage", emitted.get(0)[0]);
        JavaOnlyMap message = (JavaOnlyMap) emitted.get(0)[1];
        assertEquals("dzu_live_push", message.getString("command"));
        assertEquals("{\"type\":\"like\",\"count\":3}", message.getString("data"));

        // After destroy, the second push (count 4) must add no event, so the list stays at size 1.
        module.destroy("room-7");
        push("{\"type\":\"like\",\"count\":4}");
        assertEquals(1, emitted.size());
    }

    /** A message pushed under the live topic, handed to each registration as the push service does. */
    @SuppressWarnings("unchecked")
    private static void push(String body) throws Exception {
        // Reads the service's private map from topic to registrations by reflection, on the
        // singleton instance.
        Field sessions = SharkPushService.class.getDeclaredField("registerCommandSessions");
        sessions.setAccessible(true);
        List<SharkPushRequest> requests = ((Map<String, List<SharkPushRequest>>) sessions.get(SharkPushService.instance())).get("dzu_live_push");
        for (SharkPushRequest request : requests) {
            // Each registration's callback gets its own command and the body as UTF-8 bytes.
            request.callback().onReceive(request.cmd(), body.getBytes(StandardCharsets.UTF_8));
        }
    }
}
