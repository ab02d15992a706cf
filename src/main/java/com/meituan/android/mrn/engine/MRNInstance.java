package com.meituan.android.mrn.engine;

import com.facebook.react.ReactInstanceManager;
import com.meituan.android.mrn.container.IMRNScene;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One JS runtime for one bundle. The React Native JS engine (JSC/Hermes) cannot run here, so the
 * instance is a plain stand-in for it: it keeps its bundle, its state and the pages shown on it,
 * and reports its bundle as not runnable.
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
    private OnSuccessStateChangeListener onSuccessStateChangeListener;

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

    /** How many pages show the instance. */
    public synchronized int getReferenceCount() {
        return pages.size();
    }

    /** Developer support runs on the React host; there is none here. */
    public boolean isDevSupportEnabled() {
        return false;
    }

    /** Ends the instance: its pages are let go, it leaves the pool and is not used again. */
    public void destruct() {
        synchronized (this) {
            pages.clear();
            instanceState = MRNInstanceState.ERROR;
        }
        MRNInstancePool.getPool().removeInstance(this);
    }

    /** The React Native host of the running JS; none here, as no JS engine runs. */
    public ReactInstanceManager getReactInstanceManager() {
        return null;
    }

    public MRNBundle getBundle() {
        return bundle;
    }

    public MRNInstanceState getState() {
        return instanceState;
    }

    /** No JS engine runs the bundle: the instance goes to ERROR and false comes back. */
    public boolean runJsBundle(String name) {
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
        instanceState = MRNInstanceState.ERROR;
        return false;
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
