/*
 * Runtime host for one script-driven page. On construction it picks a JS engine, binds handlers to
 * that engine's JS thread and to the main thread, registers itself in PicassoHostRegistry under a
 * generated id, and queues the script load. Page events such as load and destroy, and the PCSHost
 * calls, go to JsEngineDispatcher with this host as the target. Bridge modules are created lazily,
 * one per class, and bound to the host; destroy2 tears down pending work, modules and the registry
 * entry. Activity results and the page's PicassoView are kept here for modules to reach.
 */
package com.dianping.picassocontroller.vc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.jse.HandlerUtils;
import com.dianping.picassocontroller.jse.JsEngine;
import com.dianping.picassocontroller.jse.JsEngineDispatcher;
import com.dianping.picassocontroller.jse.JsEngineManager;
import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.monitor.MonitorInfo;
import com.dianping.picassocontroller.monitor.PerfErrorListener;
import com.dianping.picassocontroller.monitor.PerfMonitor;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PicassoVCHost implements PicassoHost, PCSHost {
    static {
        com.meituan.android.paladin.b.a("67211e2445594e9506171545c0a04506");
    }

    private static final String TAG = PicassoVCHost.class.getSimpleName();

    /**
     * Shared by all hosts, so ids are unique within the process: host_0, host_1 and so on.
     */
    private static AtomicInteger idCounter = new AtomicInteger();
    /**
     * Weak so the host does not keep an activity alive; getContext may then return null.
     */
    private final WeakReference<Context> contextRef;
    private String hostId;

    public String pageName = "UNKNOWN";

    private final Handler mainHandler;
    private final Handler jsHandler;

    protected PerfMonitor monitor;
    protected PerfErrorListener errorListener;

    private JsEngine jsEngine = null;
    private final JSONObject data;
    private final JSONObject config;
    private final String jsName;

    /**
     * Module instances keyed by class name, at most one per class per host.
     */
    private Map<String, Object> modules = new ConcurrentHashMap<>();

    @Override
    public Object getModule(Class moduleClass) {
        // Double-checked: a lock-free hit returns at once, and only a miss takes the lock and
        // checks again, so two threads cannot create two instances of one class.
        final String key = moduleClass.getName();
        if (modules.containsKey(key)) {
            return modules.get(key);
        } else synchronized (modules) {
            try {
                if (modules.containsKey(key)) {
                    return modules.get(key);
                }
                // Needs an accessible no-argument constructor. On failure the error is printed,
                // nothing is cached and null is returned, so the next call tries again.
                Object module = moduleClass.newInstance();
                // Bound to this host and initialised before it is put in the map, so other callers
                // never get it half set up.
                if (module instanceof PicassoModule) {
                    ((PicassoModule) module).host = this;
                    ((PicassoModule) module).init();
                }
                modules.put(key, module);
                return module;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public PicassoVCHost(@NonNull Context context, String jsName, JSONObject data, JSONObject config, String pageName, boolean roundRobin) {
        if (context == null) {
            throw new RuntimeException("Context can not be null");
        }

        hostId = "host_" + idCounter.getAndIncrement();

        JsEngineManager jsEngineManager = JsEngineManager.getInstance(context);
        // With roundRobin the manager's next engine is taken; otherwise the main engine is used.
        if (roundRobin) {
            jsEngine = jsEngineManager.nextEngine();
        } else {
            jsEngine = jsEngineManager.getMainEngine();
        }

        monitor = jsEngine.getMonitor();

        jsHandler = new Handler(jsEngine.getJsThread().getLooper());
        mainHandler = new Handler(context.getMainLooper());

        // Registered before the script load below is dispatched, so the host can already be found
        // by id when that work is queued.
        PicassoHostRegistry.register(this, hostId);

        this.jsName = jsName;
        this.data = data;
        this.config = config;

        contextRef = new WeakReference<>(context);

        if (!TextUtils.isEmpty(pageName)){
            this.pageName = pageName;
        }

        // The script name is passed as the event to loadScript, together with the config and data
        // given here.
        dispatchEventWithData(jsName, config, data);
    }

    public MonitorInfo getMonitorData() {
        if (monitor != null) {
            return monitor.getMonitorInfo();
        } else {
            return null;
        }
    }

    public void setErrorListener(PerfErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void load(){
        dispatchEvent("dispatchOnLoad");
    }

    /**
     * Teardown order: pending posts on both handlers are dropped, the destroy event is sent,
     * modules are destroyed on the JS thread, the dispatcher releases the host, and the registry
     * entry is removed last through a JS-thread run. Exceptions from the later steps are printed
     * and not rethrown.
     */
    public void destroy2() {
        mainHandler.removeCallbacksAndMessages(null);
        jsHandler.removeCallbacksAndMessages(null);

        dispatchEvent("dispatchOnDestroy");

        try {
            destroyModules();
            JsEngineDispatcher.destroyHost(this);

            runOnJsThread(this, new Runnable() {
                @Override
                public void run() {
                    PicassoHostRegistry.unregister(PicassoVCHost.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getHostId() {
        return hostId;
    }

    @NonNull
    public PerfMonitor getMonitor() {
        return monitor;
    }

    public void destroyModules() {
        // On the JS thread every PicassoModule gets destroy, then the map is emptied so a later
        // getModule creates a fresh instance.
        runOnJsThread(this, new Runnable() {
            @Override
            public void run() {
                for (Object m : modules.values()) {
                    if (m instanceof PicassoModule) {
                        ((PicassoModule)m).destroy();
                    }
                }

                modules.clear();
            }
        });


    }

    @Override
    public Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    public void dispatchEvent(String event, Object... objs) {
        JsEngineDispatcher.callMethod(this, event, objs);
    }

    @WorkerThread
    public Value evaluate(String script, Object... objects){
        return JsEngineDispatcher.callMethodSync(this, script, objects);
    }

    private void dispatchEventWithData(String event, JSONObject config, JSONObject data){
        JsEngineDispatcher.loadScript(this, event, config, data);
    }

    @Deprecated
    public void runOnMainThread(@NonNull Runnable runnable) {
        HandlerUtils.postToHandler(mainHandler, runnable);
    }

    void runOnJsThread(@NonNull PicassoVCHost hostOrNull, @NonNull Runnable runnable) {
        HandlerUtils.runOnJsThread(hostOrNull, runnable);
    }

    /**
     * Reruns loadScript for the given event with the config and data this host was built with.
     */
    public void dispatchEventWithDefaults(String event) {
        dispatchEventWithData(event, config, data);
    }

    public JSONObject getData(){
        return data;
    }

    public String getJsName() {
        return jsName;
    }

    public PerfErrorListener getErrorListener() {
        return errorListener;
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * Does nothing when the context is not an Activity, including after it has been collected.
     */
    @Deprecated
    public void finishActivity() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public Handler getJsHandler() {
        return jsHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public JsEngine getJsEngine() {
        return jsEngine;
    }


    // The bridge modules written for the PCSHost API (masks, open-for-result) reach the page
    // through these.

    private PicassoView picassoView;
    /**
     * Copy-on-write, so a module can add a listener while a result is being delivered without
     * breaking the loop.
     */
    private final List<ActivityResultListener> activityResultListeners = new CopyOnWriteArrayList<>();

    /** Hears the result of a screen a bridge module opened for the page. */
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, android.content.Intent data);
    }

    public void addOnActivityResult(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    /** Hands a screen's result to the modules waiting for one. */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Every listener gets every result, so each must check requestCode itself.
        for (ActivityResultListener listener : activityResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setPicassoView(PicassoView picassoView) {
        this.picassoView = picassoView;
    }

    public PicassoView getPicassoView() {
        return picassoView;
    }

    public void postOnUIThread(@NonNull Runnable runnable) {
        HandlerUtils.postToHandler(mainHandler, runnable);
    }

    @Override
    public void onPreLoad(JSONObject uri) {
    }

    @Override
    public void onLoad() {
        load();
    }

    /**
     * Same path as dispatchEvent: the method name and args go to JsEngineDispatcher.callMethod.
     */
    @Override
    public void callControllerMethod(String methodName, Object... args) {
        dispatchEvent(methodName, args);
    }

    @Override
    public Object moduleInstanceForClass(Class moduleClass) {
        return getModule(moduleClass);
    }
}
