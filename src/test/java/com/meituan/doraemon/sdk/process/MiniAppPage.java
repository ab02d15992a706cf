package com.meituan.doraemon.sdk.process;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MRNUpdateAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.aurora.AppStart;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.doraemon.api.mrn.MCCommonModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A mini-app as the app opens it: its bundle (rn_mc_ID, with its MCMiniAppConfig) published on the
 * bundle update server, dpmer://doraemon?miniappid=ID started through MCTransferUI, the container
 * page it forwards to, and the JS dispatcher (MCCommonModule) the app's base React packages give
 * the page's React context.
 */
public final class MiniAppPage {
    public final ActivityController<? extends Activity> controller;
    public final Intent forwarded;

    private MiniAppPage(ActivityController<? extends Activity> controller, Intent forwarded) {
        this.controller = controller;
        this.forwarded = forwarded;
    }

    public static void publish(MerchantApiServer server, String appId, String version) throws Exception {
        publish(server, appId, version, "");
    }

    /** As above, with more meta fields (JSON members, each followed by a comma). */
    public static void publish(MerchantApiServer server, String appId, String version, String moreMeta) throws Exception {
        String bundle = "rn_mc_" + appId;
        String meta = "{\"name\":\"" + bundle + "\",\"version\":\"" + version + "\",\"biz\":\"mc\"," + moreMeta
                + "\"MCMiniAppConfig\":{\"id\":\"" + appId + "\",\"name\":\"测试小程序\",\"version\":\"" + version + "\","
                + "\"bundleInfo\":{\"biz\":\"mc\",\"entry\":\"" + appId + "\",\"component\":\"main\"}}}";
        byte[] zip0 = zip(bundle + "/meta.json", meta.getBytes("UTF-8"), bundle + "/index.js", "__fbBatchedBridge;".getBytes("UTF-8"));
        byte[] archive = zip(bundle + ".zip0", zip0);
        String path = "/mrn/" + bundle + "_" + version + ".zip";
        server.<FileAnswers>answers(FileAnswers.class).put(path, archive);
        server.<MRNUpdateAnswers>answers(MRNUpdateAnswers.class).publish(bundle, version,
                server.baseUrl() + path, md5(archive), md5(zip0));
    }

    @SuppressWarnings("unchecked")
    public static MiniAppPage open(String url) throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        open.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity transfer = Robolectric.buildActivity(MCTransferUI.class, open).setup().get();
        Intent next = shadowOf(transfer).getNextStartedActivity();
        if (next == null) {
            return new MiniAppPage(null, null);
        }
        Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return new MiniAppPage(Robolectric.buildActivity(page, next).setup(), next);
    }

    /** The events the page sent its JS (RCTDeviceEventEmitter.emit): name and params, in order. */
    public final List<Object[]> emitted = new ArrayList<>();
    private ReactApplicationContext context;

    /**
     * The dispatcher the page's JS calls, in a React context whose current activity is the page; as the
     * engine's context does, it holds the display metrics, and its JS side (no JS engine runs here) records what is emitted to it.
     */
    public MCCommonModule dispatcher() throws Exception {
        final Object emitter = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceEventManagerModule.RCTDeviceEventEmitter.class}, (proxy, method, args) -> {
                    emitted.add(args);
                    return null;
                });
        // no JS queues run either: a queue set that names none, for the views' themed contexts
        final Object queues = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ReactQueueConfiguration.class}, (proxy, method, args) -> null);
        Object js = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CatalystInstance.class},
                (proxy, method, args) -> "getJSModule".equals(method.getName()) ? emitter
                        : "getReactQueueConfiguration".equals(method.getName()) ? queues
                        : method.getReturnType() == boolean.class ? false : null);
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(context);
        Field instance = ReactContext.class.getDeclaredField("mCatalystInstance");
        instance.setAccessible(true);
        instance.set(context, js);
        for (ReactPackage p : MRNLauncher.createInstance(RuntimeEnvironment.getApplication()).getBasePackages()) {
            for (NativeModule m : p.createNativeModules(context)) {
                if (m instanceof MCCommonModule) {
                    m.initialize();
                    context.onHostResume(controller.get());
                    return (MCCommonModule) m;
                }
            }
        }
        throw new AssertionError("no MCCommonModule in the base packages");
    }

    /** A native view of the app's base React packages, made for the page as its JS asks for it by name. */
    public View createView(String name) {
        ThemedReactContext themed = new ThemedReactContext(context, controller.get());
        for (ReactPackage p : MRNLauncher.createInstance(RuntimeEnvironment.getApplication()).getBasePackages()) {
            for (ViewManager m : p.createViewManagers(context)) {
                if (name.equals(m.getName())) {
                    return m.createView(themed, new JSResponderHandler());
                }
            }
        }
        throw new AssertionError("no view " + name + " in the base packages");
    }

    /** A result the page got from a screen it started, handed to its React context as the engine does. */
    public void deliverResult(int requestCode, int resultCode, Intent data) {
        context.onActivityResult(controller.get(), requestCode, resultCode, data);
    }

    /** Calls a module method the way the page's JS does, and waits for its answer. */
    public static Answer call(MCCommonModule dispatcher, String module, String method, JavaOnlyMap params) throws Exception {
        Answer answer = new Answer();
        dispatcher.invoke(module, method, params, answer);
        AppStart.idleUntil(() -> answer.done);
        return answer;
    }

    /** The JS promise of one call: what it resolved with, or the code and message it was rejected with. */
    public static final class Answer implements Promise {
        public volatile boolean done;
        public Object value;
        public String code;
        public String message;

        public void resolve(Object value) {
            this.value = value;
            done = true;
        }

        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        public void reject(String code, Throwable e) {
            reject(code, e.getMessage());
        }

        public void reject(String code, String message, Throwable e) {
            reject(code, message);
        }

        public void reject(Throwable e) {
            reject(null, e.getMessage());
        }

        public void reject(Throwable e, WritableMap userInfo) {
            reject(null, e.getMessage());
        }

        public void reject(String code, WritableMap userInfo) {
            reject(code, (String) null);
        }

        public void reject(String code, Throwable e, WritableMap userInfo) {
            reject(code, e.getMessage());
        }

        public void reject(String code, String message, WritableMap userInfo) {
            reject(code, message);
        }

        public void reject(String code, String message, Throwable e, WritableMap userInfo) {
            reject(code, message);
        }

        @Deprecated
        public void reject(String message) {
            reject(null, message);
        }

        public ReadableMap map() {
            if (value == null) {
                throw new AssertionError("rejected: " + code + " " + message);
            }
            return (ReadableMap) value;
        }
    }

    public void close() {
        if (context != null) {
            context.onHostPause();
            context.onHostDestroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Swaps the singleton (sInstance) of an MRN engine class, handing back the one it replaced. */
    public static Object swap(Class<?> type, Object value) throws Exception {
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
