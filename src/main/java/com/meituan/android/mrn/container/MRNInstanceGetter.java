package com.meituan.android.mrn.container;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;

import java.util.List;

/**
 * Gets a bundle's instance and then its React context: the instance manager's instance of the
 * bundle, whose host is built with the given packages when it has none yet. The instance manager
 * keeps one instance a bundle, which runs the newest installed version.
 */
public class MRNInstanceGetter {

    private final Context context;
    private final String bundleName;
    private final List<ReactPackage> packages;
    private final OnInstanceListener listener;

    /** Hears the instance (null with the error when none can be had), then its React context. */
    public abstract static class OnInstanceListener {
        public abstract void onFetchInstanceReady(MRNInstance instance, MRNErrorType errorType);

        public abstract void onFetchContextReady(ReactContext reactContext, MRNErrorType errorType);
    }

    /**
     * version and forceNew (an instance of its own) name what the caller wants; the instance manager
     * keeps one instance a bundle, on its newest installed version, and hands that out.
     */
    public MRNInstanceGetter(Context context, String bundleName, String version, List<ReactPackage> packages,
                             boolean forceNew, OnInstanceListener listener) {
        this.context = context;
        this.bundleName = bundleName;
        this.packages = packages;
        this.listener = listener;
    }

    public void fetchMRNInstance() {
        if (listener == null) {
            return;
        }
        final MRNInstance instance = context == null ? null
                : MRNInstanceManager.createInstance(context).getMRNInstance(bundleName);
        if (instance == null || instance.getBundle() == null) {
            listener.onFetchInstanceReady(null, MRNErrorType.ERROR_CREATE_INSTANCE);
            return;
        }
        listener.onFetchInstanceReady(instance, null);
        if (instance.getReactInstanceManager() == null && !instance.runJsBundle(bundleName, packages)) {
            listener.onFetchContextReady(null, MRNErrorType.ERROR_CREATE_INSTANCE);
            return;
        }
        final ReactInstanceManager host = instance.getReactInstanceManager();
        if (host.getCurrentReactContext() != null) {
            listener.onFetchContextReady(host.getCurrentReactContext(), null);
            return;
        }
        host.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext reactContext) {
                host.removeReactInstanceEventListener(this);
                listener.onFetchContextReady(reactContext, null);
            }
        });
    }
}
