/*
 * Routes the JS exceptions reported by one React instance. A fatal report is logged with the
 * instance's current bundle, shown on the red box when dev support is on, and then passed to each
 * registered JSCallExceptionHandler in the order they were added. A soft report goes to the red
 * box or, without dev support, only to a warning log. Handlers may be added or removed while a
 * report walks the list, because the list is copy-on-write and each walk sees a snapshot. Every
 * red box call depends on the same devSupportEnabled check.
 */
package com.meituan.android.mrn.module;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.mrn.engine.JSCallExceptionHandler;
import com.meituan.android.mrn.engine.MRNInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The JS ExceptionsManager of an MRN instance: a fatal JS exception goes to the handlers the page
 * added (and to the red box while dev support is on); soft ones are logged.
 */
@ReactModule(name = "ExceptionsManager")
public class MRNExceptionsManagerModule extends ReactContextBaseJavaModule {
    private static final String TAG = "MRNExceptionsManager";

    private final MRNInstance mrnInstance;
    private final DevSupportManager devSupportManager;
    /**
     * Copy-on-write, so a fatal report that is looping over handlers sees a fixed snapshot even if
     * a handler is added or removed meanwhile.
     */
    private final List<JSCallExceptionHandler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Either the instance or the dev support manager may be null: the log line then names no
     * bundle, and every red box call is skipped.
     */
    public MRNExceptionsManagerModule(ReactApplicationContext reactContext, MRNInstance mrnInstance, DevSupportManager devSupportManager) {
        super(reactContext);
        this.mrnInstance = mrnInstance;
        this.devSupportManager = devSupportManager;
    }

    @Override
    public String getName() {
        // Must match the @ReactModule name; together with canOverrideExistingModule, this lets
        // React Native register it in place of its stock module of the same name.
        return "ExceptionsManager";
    }

    /** It takes the place of React Native's own ExceptionsManager. */
    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    public void addJSCallExceptionHandler(JSCallExceptionHandler handler) {
        // Null and an already-added handler are ignored, so adding the same handler twice leaves
        // one entry.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeJSCallExceptionHandler(JSCallExceptionHandler handler) {
        handlers.remove(handler);
    }

    @ReactMethod
    public void reportFatalException(String title, ReadableArray details, int exceptionId, ReadableMap extra) {
        // currentBundleName is read only when the instance exists, so a missing instance logs
        // "null" as the bundle.
        Log.e(TAG, "fatal JS exception in " + (mrnInstance == null ? null : mrnInstance.currentBundleName) + ": " + title);
        if (devSupportEnabled()) {
            // The red box is shown before the handlers run, and the handlers run whether or not
            // dev support is on.
            devSupportManager.showNewJSError(title, details, exceptionId);
        }
        for (JSCallExceptionHandler handler : handlers) {
            handler.handleException(title, details);
        }
    }

    @ReactMethod
    public void reportSoftException(String title, ReadableArray details, int exceptionId, ReadableMap extra) {
        // Unlike a fatal report, a soft one reaches no handler, and it is logged only when the red
        // box is not shown.
        if (devSupportEnabled()) {
            devSupportManager.showNewJSError(title, details, exceptionId);
        } else {
            Log.w(TAG, "JS exception: " + title);
        }
    }

    @ReactMethod
    public void updateExceptionMessage(String title, ReadableArray details, int exceptionId) {
        // Updates an error already on the red box by its exceptionId; without dev support the call
        // does nothing.
        if (devSupportEnabled()) {
            devSupportManager.updateJSError(title, details, exceptionId);
        }
    }

    @ReactMethod
    public void dismissRedbox() {
        if (devSupportEnabled()) {
            devSupportManager.hideRedboxDialog();
        }
    }

    private boolean devSupportEnabled() {
        // A null manager counts as disabled, which keeps every red box call above from
        // dereferencing it.
        return devSupportManager != null && devSupportManager.getDevSupportEnabled();
    }
}
