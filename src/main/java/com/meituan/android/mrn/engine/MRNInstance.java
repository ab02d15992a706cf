package com.meituan.android.mrn.engine;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.jscexecutor.JvmJSExecutorFactory;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.shell.MRNExceptionPackage;
import com.meituan.android.mrn.debug.MRNDebugPackage;
import com.meituan.android.mrn.monitor.MRNJSCallExceptionHandler;
import com.meituan.android.mrn.shell.MRNMainReactPackage;
import com.meituan.android.mrn.utils.UIThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One JS runtime for one bundle: React Native's host (ReactInstanceManager) for the bundle's JS,
 * with the bundle, its state and the pages shown on it. React Native's JS engine and bridge are
 * native; where they do not load (the JVM) the bundle is not runnable and the instance fails.
 */
public class MRNInstance {
    /** How long an unused instance is kept before it is recycled (ms; 0: not set). */
    private static int recycleTimeOut;

    public String currentBundleName;
    public String currentModuleName;
    public MRNBundle bundle;
    /** The base bundle the instance's JS runs on; none without a JS engine. */
    public MRNBundle baseBundle;
    /** The installed bundles the instance's bundle depends on (base, common), as runJsBundle found them. */
    public List<MRNBundle> commonBundleList;
    public boolean useFakeApp;
    /** How the instance was got for its page (0 pre-initialised, 1 new, 2 reused, 3 preloaded, 4 deep-preloaded; -1 other). */
    public int fetch_bridge_type = -1;
    public int retryCount;
    public final long startInitTime = System.currentTimeMillis();
    public MRNInstanceState instanceState = MRNInstanceState.READY;
    /** When the instance was last taken for a page (ms); the pool hands out the oldest first. */
    public long lastestUsedTime;
    private final String id = UUID.randomUUID().toString();
    private final List<IMRNScene> pages = new ArrayList<>();
    /** Holds taken on the instance by what uses it without a page (a page loaded ahead). */
    private int retained;
    private ReactInstanceManager reactInstanceManager;
    private OnSuccessStateChangeListener onSuccessStateChangeListener;
    /** Hears the JS exceptions of the instance's pages (through its exception package): reports them. */
    private MRNJSCallExceptionHandler jsCallExceptionHandler;

    MRNInstance() {
    }

    MRNInstance(String bundleName, MRNBundle bundle) {
        this.currentBundleName = bundleName;
        this.bundle = bundle;
    }

    public String getId() {
        return id;
    }

    public static int getRecycleTimeOut() {
        return recycleTimeOut;
    }

    public static void setRecycleTimeOut(int timeOut) {
        recycleTimeOut = timeOut;
    }

    /** How many pages show the instance, and holds taken on it with no page. */
    public synchronized int getReferenceCount() {
        return pages.size() + retained;
    }

    /** Takes a hold on the instance for a use with no page (a page loaded ahead). */
    public synchronized void retainCount() {
        retained++;
    }

    /** Developer support runs on the React host; the instance's host is built without it. */
    public boolean isDevSupportEnabled() {
        return false;
    }

    /** Ends the instance: its pages are let go, it leaves the pool and is not used again. */
    public void destruct() {
        final ReactInstanceManager manager;
        synchronized (this) {
            pages.clear();
            instanceState = MRNInstanceState.ERROR;
            manager = reactInstanceManager;
        }
        MRNInstancePool.getPool().removeInstance(this);
        if (manager != null) {
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    manager.destroy();
                }
            });
        }
    }

    /** The React Native host of the instance's JS, or null before its bundle runs. */
    public synchronized ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    /** The instance's JS exception reporter, or null before its bundle runs. */
    public synchronized MRNJSCallExceptionHandler getJSCallExceptionHandler() {
        return jsCallExceptionHandler;
    }

    /** A JS exception broke the instance's runtime: it is not handed out again. */
    public void updateError() {
        instanceState = MRNInstanceState.ERROR;
    }

    /** The instance's JS did not start its page (no app registered): it is not handed out again. */
    public void notifyInitFail() {
        instanceState = MRNInstanceState.ERROR;
    }

    public MRNBundle getBundle() {
        return bundle;
    }

    public MRNInstanceState getState() {
        return instanceState;
    }

    /** Runs the given bundle, as runJsBundle(bundle.name). */
    public boolean runJsBundle(MRNBundle bundle) {
        return runJsBundle(bundle == null ? null : bundle.name);
    }

    /** As runJsBundle(name, packages), with the launcher's base packages. */
    public boolean runJsBundle(String name) {
        return runJsBundle(name, null);
    }

    /**
     * Runs the named bundle: React Native's host is built for its JS file, with React Native's main
     * package, the instance's exception package and the page's packages (null: the launcher's base
     * packages), and starts its React context in the background. False, and the instance in ERROR,
     * when the bundle is not installed or React Native's JS engine cannot start. A host built
     * already is kept as it is.
     */
    public boolean runJsBundle(String name, List<ReactPackage> pagePackages) {
        MRNBundleManager manager = MRNBundleManager.sharedInstance();
        bundle = manager == null ? bundle : manager.getBundle(name);
        List<MRNBundle> common = new ArrayList<>();
        if (manager != null && bundle != null && bundle.dependencies != null) {
            for (MRNBundle.MRNBundleDependency dependency : bundle.dependencies) {
                MRNBundle installed = manager.getBundle(dependency.name, dependency.version);
                if (installed != null) {
                    common.add(installed);
                }
            }
        }
        commonBundleList = common;
        Context context = AppContextGetter.getContext();
        if (bundle == null || !(context instanceof Application)) {
            instanceState = MRNInstanceState.ERROR;
            return false;
        }
        ReactInstanceManager host;
        synchronized (this) {
            if (reactInstanceManager != null) {
                return instanceState != MRNInstanceState.ERROR;
            }
            JvmJSExecutorFactory jsEngine;
            try {
                jsEngine = new JvmJSExecutorFactory(context.getPackageName(), Build.MODEL);
            } catch (LinkageError e) {
                Log.w("MRNInstance", "React Native's JS engine does not load here: " + bundle.name, e);
                instanceState = MRNInstanceState.ERROR;
                return false;
            }
            List<ReactPackage> packages = new ArrayList<>();
            packages.add(new MRNMainReactPackage());
            jsCallExceptionHandler = new MRNJSCallExceptionHandler(context);
            packages.add(new MRNExceptionPackage(this));
            packages.add(new MRNDebugPackage());
            if (pagePackages != null) {
                packages.addAll(pagePackages);
            } else if (MRNLauncher.isCreateInit()) {
                packages.addAll(MRNLauncher.createInstance(context).getBasePackages());
            }
            try {
                host = ReactInstanceManager.builder()
                        .setApplication((Application) context)
                        .setJSBundleFile(bundle.location)
                        .addPackages(packages)
                        .setJavaScriptExecutorFactory(jsEngine)
                        .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                            @Override
                            public void handleException(Exception e) {
                                Log.e("MRNInstance", "native module call failed in " + currentBundleName, e);
                            }
                        })
                        .setUseDeveloperSupport(false)
                        .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                        .build();
            } catch (RuntimeException e) {
                // React Native's native library loader could not be set up (no native library dir)
                Log.w("MRNInstance", "React Native's host cannot start: " + bundle.name, e);
                instanceState = MRNInstanceState.ERROR;
                return false;
            }
            reactInstanceManager = host;
        }
        final ReactInstanceManager started = host;
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!started.hasStartedCreatingInitialContext()) {
                    started.createReactContextInBackground();
                }
            }
        });
        return true;
    }

    public synchronized void addPage(IMRNScene page) {
        if (!pages.contains(page)) {
            pages.add(page);
        }
        if (instanceState == MRNInstanceState.READY) {
            instanceState = MRNInstanceState.USED;
        }
        lastestUsedTime = System.currentTimeMillis();
    }

    public synchronized void removePage(IMRNScene page) {
        pages.remove(page);
        if (pages.isEmpty() && onSuccessStateChangeListener != null) {
            OnSuccessStateChangeListener listener = onSuccessStateChangeListener;
            onSuccessStateChangeListener = null;
            listener.onSuccessStateChange();
        }
    }

    /** Hears once when the instance in use is let go by its last page. */
    public interface OnSuccessStateChangeListener {
        void onSuccessStateChange();
    }

    public synchronized void setOnSuccessStateChangeListener(OnSuccessStateChangeListener listener) {
        onSuccessStateChangeListener = listener;
    }

    public synchronized List<IMRNScene> getPages() {
        return new ArrayList<>(pages);
    }

    /** The page shown in the root view of this tag, or null. */
    public synchronized IMRNScene findPageByRootTag(int rootTag) {
        for (IMRNScene page : pages) {
            if (page.getReactRootView() != null && page.getReactRootView().getRootViewTag() == rootTag) {
                return page;
            }
        }
        return null;
    }
}
