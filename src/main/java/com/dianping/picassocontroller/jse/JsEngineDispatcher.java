package com.dianping.picassocontroller.jse;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.jscore.JSExecutor;
import com.dianping.jscore.JSRuntimeException;
import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.JSBundleManager;
import com.dianping.picassocontroller.annotation.BridgeMethodDispatcher;
import com.dianping.picassocontroller.bridge.PicassoJsBridge;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

/**
 * Runs each host's script in a JS scope of its own, on the host's JS thread. A scope gets the
 * bridge: its host's id (__pcs_host_id), the function nativeBridge(hostId, module, method, args,
 * callbackId) and the table __pcs_bridges of the modules known; a bridge method's answer comes
 * back through the script's function callback(hostId, callbackId, result, type).
 */
public class JsEngineDispatcher {
    private static final String TAG = "JsEngineDispatcher";

    private static final class Scope {
        final JSExecutor executor;
        final Handler handler;

        Scope(JSExecutor executor, Handler handler) {
            this.executor = executor;
            this.handler = handler;
        }
    }

    private static final Map<String, Scope> scopes = new ConcurrentHashMap<>();

    private static JSExecutor attach(PicassoHost host, Handler handler) {
        JSExecutor executor = JSExecutor.create();
        executor.injectGlobalJSObject("__pcs_host_id", new Value(host.getHostId()));
        executor.addJavaScriptInterface("nativeBridge", new PicassoJsBridge());
        executor.injectGlobalJSObject("__pcs_bridges", new JSONBuilder(BridgeMethodDispatcher.allModules(host.getContext())).toValue());
        scopes.put(host.getHostId(), new Scope(executor, handler));
        return executor;
    }

    /**
     * The host's first load runs its script (the bundle registered under that name, else the
     * name is the script itself); a later one calls the script's function of that name with the
     * config and data.
     */
    public static void loadScript(final PicassoVCHost host, final String name, final JSONObject config, final JSONObject data) {
        HandlerUtils.postToHandler(host.getJsHandler(), new Runnable() {
            @Override
            public void run() {
                if (scopes.containsKey(host.getHostId())) {
                    call(host, name, config, data);
                    return;
                }
                JSExecutor executor = attach(host, host.getJsHandler());
                String script = JSBundleManager.getJSBundle(name);
                try {
                    executor.execJS(script == null ? name : script, host.getPageName());
                } catch (JSRuntimeException e) {
                    onError(host, e);
                }
            }
        });
    }

    /** Calls the script's function of that name on the host's thread. */
    public static void callMethod(final PicassoVCHost host, final String method, final Object... args) {
        HandlerUtils.postToHandler(host.getJsHandler(), new Runnable() {
            @Override
            public void run() {
                call(host, method, args);
            }
        });
    }

    /** Calls the script's function of that name and waits for what it returns. */
    public static Value callMethodSync(final PicassoVCHost host, final String method, final Object... args) {
        if (Looper.myLooper() == host.getJsHandler().getLooper()) {
            return call(host, method, args);
        }
        FutureTask<Value> task = new FutureTask<>(new Callable<Value>() {
            @Override
            public Value call() {
                return JsEngineDispatcher.call(host, method, args);
            }
        });
        host.getJsHandler().post(task);
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return new Value();
        }
    }

    /** Hands a bridge method's answer to the script that asked (on the host's thread). */
    public static void dispatchCallback(final PicassoHost host, final String callbackId, final JSONObject result, final String type) {
        Scope scope = scopes.get(host.getHostId());
        if (scope == null) {
            return;
        }
        HandlerUtils.postToHandler(scope.handler, new Runnable() {
            @Override
            public void run() {
                call(host, "callback", host.getHostId(), callbackId, result, type);
            }
        });
    }

    /** The host's scope goes once what is queued on its thread has run; later calls for it do nothing. */
    public static void destroyHost(final PicassoHost host) {
        Scope scope = scopes.get(host.getHostId());
        if (scope == null) {
            return;
        }
        HandlerUtils.postToHandler(scope.handler, new Runnable() {
            @Override
            public void run() {
                scopes.remove(host.getHostId());
            }
        });
    }

    private static Value call(PicassoHost host, String method, Object... args) {
        Scope scope = scopes.get(host.getHostId());
        if (scope == null) {
            return new Value();
        }
        StringBuilder script = new StringBuilder("typeof ").append(method).append(" === 'function' ? JSON.stringify(")
                .append(method).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            Object arg = args[i];
            script.append(i == 0 ? "" : ",").append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(JSONObject.wrap(arg)));
        }
        script.append(")) : undefined");
        try {
            return Value.fromJson(scope.executor.execJS(script.toString(), method));
        } catch (JSRuntimeException e) {
            onError(host, e);
            return new Value();
        }
    }

    private static void onError(PicassoHost host, JSRuntimeException e) {
        Log.e(TAG, host.getHostId() + ": " + e.getMessage());
        if (host instanceof PicassoVCHost && ((PicassoVCHost) host).getErrorListener() != null) {
            ((PicassoVCHost) host).getErrorListener().onError(e);
        }
    }
}
