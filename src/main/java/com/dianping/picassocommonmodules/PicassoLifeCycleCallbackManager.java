/*
 * Routes controller lifecycle events to callbacks registered under a controller name. A lazily
 * created singleton holds a map from each name to a weak reference to its callback. Each dispatch
 * method looks up the name and forwards the event, and does nothing when the name is empty, has no
 * registration, or its callback has been garbage-collected. Only weak references are kept, so a
 * caller must hold its own strong reference for its callback to keep receiving events.
 */
package com.dianping.picassocommonmodules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class PicassoLifeCycleCallbackManager {
    static {
        b.a("56cee4e2b47f421978cbc7f7c64ea0ab");
    }

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PicassoLifeCycleCallbackManager instance = null;
    /**
     * One entry per controller name; values are weak references, so the map alone does not keep a
     * callback alive.
     */
    private HashMap<String, WeakReference<LifeCycleCallback>> mLifeCycleCallbacks = new HashMap<>();

    private PicassoLifeCycleCallbackManager() {
    }

    public static PicassoLifeCycleCallbackManager getInstance() {
        if (instance == null) {
            synchronized (PicassoLifeCycleCallbackManager.class) {
                if (instance == null) {
                    instance = new PicassoLifeCycleCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registering again under the same name replaces the earlier callback.
     */
    public void registerLifeCycleCallback(@NonNull String controllerName, LifeCycleCallback callback) {
        mLifeCycleCallbacks.put(controllerName, new WeakReference<>(callback));
    }

    /**
     * Removing a name that was never registered leaves the map unchanged.
     */
    public void unregisterLifeCycleCallback(@NonNull String controllerName) {
        mLifeCycleCallbacks.remove(controllerName);
    }

    /**
     * Empty or null names return before the lookup. A weak reference whose callback has been
     * collected stays in the map until it is unregistered or replaced.
     */
    public void onCreate(@NonNull String controllerName, PicassoVCHost picassoVCHost, JSONObject input) {
        if (TextUtils.isEmpty(controllerName)) {
            return;
        }
        WeakReference<LifeCycleCallback> callbackWeakReference = mLifeCycleCallbacks.get(controllerName);
        if (callbackWeakReference == null) {
            return;
        }
        LifeCycleCallback lifeCycleCallback = callbackWeakReference.get();
        if (lifeCycleCallback != null) {
            lifeCycleCallback.onCreate(picassoVCHost, input);
        }
    }

    /**
     * Same lookup-and-forward steps as onCreate, also passing the view and model.
     */
    public void onAppear(@NonNull String controllerName, PicassoVCHost picassoVCHost, PicassoView picassoView, PicassoModel picassoModel, JSONObject input) {
        if (TextUtils.isEmpty(controllerName)) {
            return;
        }
        WeakReference<LifeCycleCallback> callbackWeakReference = mLifeCycleCallbacks.get(controllerName);
        if (callbackWeakReference == null) {
            return;
        }
        LifeCycleCallback lifeCycleCallback = callbackWeakReference.get();
        if (lifeCycleCallback != null) {
            lifeCycleCallback.onAppear(picassoVCHost, picassoView, picassoModel, input);
        }
    }

    public void onRefresh(@NonNull String controllerName, PicassoVCHost picassoVCHost, PicassoView picassoView, PicassoModel picassoModel, JSONObject input) {
        if (TextUtils.isEmpty(controllerName)) {
            return;
        }
        WeakReference<LifeCycleCallback> callbackWeakReference = mLifeCycleCallbacks.get(controllerName);
        if (callbackWeakReference == null) {
            return;
        }
        LifeCycleCallback lifeCycleCallback = callbackWeakReference.get();
        if (lifeCycleCallback != null) {
            lifeCycleCallback.onRefresh(picassoVCHost, picassoView, picassoModel, input);
        }
    }

    /**
     * Forwards to the callback's onDisappear.
     */
    public void onDisAppear(@NonNull String controllerName, PicassoVCHost picassoVCHost, PicassoView picassoView, PicassoModel picassoModel, JSONObject input) {
        if (TextUtils.isEmpty(controllerName)) {
            return;
        }
        WeakReference<LifeCycleCallback> callbackWeakReference = mLifeCycleCallbacks.get(controllerName);
        if (callbackWeakReference == null) {
            return;
        }
        LifeCycleCallback lifeCycleCallback = callbackWeakReference.get();
        if (lifeCycleCallback != null) {
            lifeCycleCallback.onDisappear(picassoVCHost, picassoView, picassoModel, input);
        }
    }

    public void onDestroy(@NonNull String controllerName, PicassoVCHost picassoVCHost, JSONObject input) {
        if (TextUtils.isEmpty(controllerName)) {
            return;
        }
        WeakReference<LifeCycleCallback> callbackWeakReference = mLifeCycleCallbacks.get(controllerName);
        if (callbackWeakReference == null) {
            return;
        }
        LifeCycleCallback lifeCycleCallback = callbackWeakReference.get();
        if (lifeCycleCallback != null) {
            lifeCycleCallback.onDestroy(picassoVCHost, input);
        }
    }

    /**
     * onCreate and onDestroy receive only the host and input; the other three also get the view
     * and model.
     */
    public interface LifeCycleCallback {
        void onCreate(PicassoVCHost host, JSONObject input);

        void onAppear(PicassoVCHost host, PicassoView view, PicassoModel model, JSONObject input);

        void onRefresh(PicassoVCHost host, PicassoView view, PicassoModel model, JSONObject input);

        void onDisappear(PicassoVCHost host, PicassoView view, PicassoModel model, JSONObject input);

        void onDestroy(PicassoVCHost host, JSONObject input);
    }
}
