package com.dianping.quakerbird.controller.jse;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.dianping.jscore.JSExecutor;
import com.dianping.jscore.Value;
import com.dianping.quakerbird.AssetLoader;
import com.dianping.quakerbird.QBConfig;
import com.dianping.quakerbird.QBEnvironment;
import com.dianping.quakerbird.controller.annotation.ModuleRegistry;
import com.dianping.quakerbird.controller.bridge.HostInvokeBridge;
import com.dianping.quakerbird.controller.monitor.PerformanceMonitor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Locale;

/**
 * The one JS engine the tasks share, on a thread of its own. At start it registers the bridge
 * modules (ModuleRegistry), gives scripts the module table (__pcs_bridges), the bridge function
 * (nativeBridge), the device and app (PCSEnvironment), and runs the task runtime
 * (picasso-matrix.js in the assets); a task's script then runs in a context the runtime prepares.
 */
public class JsEngineRegistry {

    private static final String TAG = "JsEngineRegistry";
    private static volatile JsEngineRegistry instance;

    private final Handler handler;
    private final PerformanceMonitor monitor = new PerformanceMonitor();
    private JSExecutor executor;

    public static JsEngineRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (JsEngineRegistry.class) {
                if (instance == null) {
                    instance = new JsEngineRegistry(context);
                }
            }
        }
        return instance;
    }

    private JsEngineRegistry(Context context) {
        final Context appContext = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("quakerbird_js");
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable ex) {
                Log.e(TAG, "JS thread error", ex);
            }
        });
        thread.start();
        handler = new Handler(thread.getLooper());
        // Posted first, so everything later posted to the handler finds the engine ready.
        handler.post(new Runnable() {
            @Override
            public void run() {
                QBEnvironment.globalContext = appContext;
                executor = JSExecutor.create();
                ModuleRegistry.init(appContext);
                executor.injectGlobalJSObject("__pcs_bridges", new Value(ModuleRegistry.describeModules()));
                executor.addJavaScriptInterface("nativeBridge", new HostInvokeBridge());
                executor.injectGlobalJSObject("PCSEnvironment", new Value(QBConfig.getInstance(appContext).encode()));
                try {
                    executor.execJS(AssetLoader.readAsset(appContext, "picasso-matrix.js"), "picasso-matrix");
                } catch (RuntimeException e) {
                    Log.e(TAG, "runtime failed: " + e.getMessage());
                }
            }
        });
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isJsThread() {
        return Looper.myLooper() == handler.getLooper();
    }

    public PerformanceMonitor getMonitor() {
        return monitor;
    }

    /** Runs code on the JS thread; a script error is thrown. */
    public void evaluate(String code, String sourceUrl) {
        checkThread();
        executor.execJS(code, sourceUrl);
    }

    /** Calls Picasso[method](args...) on the JS thread and gives back its result. */
    public Value call(String method, Object... args) throws Exception {
        checkThread();
        JSONArray list = new JSONArray();
        for (Object a : args) {
            if (a == null) {
                list.put(JSONObject.NULL);
            } else if (a instanceof Value) {
                String json = a.toString();
                list.put("undefined".equals(json) ? JSONObject.NULL : new JSONTokener(json).nextValue());
            } else if (a instanceof JSONObject || a instanceof String || a instanceof Number || a instanceof Boolean) {
                list.put(a);
            } else {
                list.put(String.valueOf(a));
            }
        }
        executor.injectGlobalJSObject("__qb_args", new Value(list));
        return Value.fromJson(executor.execJS("JSON.stringify(Picasso[" + JSONObject.quote(method)
                + "].apply(Picasso, __qb_args))", method));
    }

    /** A script that runs code in the context Picasso.prepareContext makes for the task name and arguments. */
    public String buildScript(String name, String code, Object... args) {
        StringBuilder params = new StringBuilder(JSONObject.quote(name));
        for (Object o : args) {
            params.append(",").append(o instanceof String ? JSONObject.quote((String) o) : String.valueOf(o));
        }
        return String.format(Locale.US, "(function (context,Picasso,require) { \n%s\n"
                        + "}).call(Picasso.prepareContext(%s),Picasso.prepareContext(%s),Picasso.prepareContext(%s).Picasso,Picasso.require);",
                code, params, params, params);
    }

    private void checkThread() {
        if (!isJsThread()) {
            throw new IllegalStateException("JS must run on the js thread, not " + Thread.currentThread().getName());
        }
    }
}
