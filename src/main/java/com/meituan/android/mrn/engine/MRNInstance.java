package com.meituan.android.mrn.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * One JS runtime for one bundle. The React Native JS engine (JSC/Hermes) cannot run here, so the
 * instance is a plain stand-in for it: it keeps its bundle, its state and the pages shown on it,
 * and reports its bundle as not runnable.
 */
public class MRNInstance {
    public final String bundleName;
    private MRNBundle bundle;
    private MRNInstanceState state = MRNInstanceState.READY;
    private final List<Object> pages = new ArrayList<>();

    MRNInstance(String bundleName, MRNBundle bundle) {
        this.bundleName = bundleName;
        this.bundle = bundle;
    }

    public MRNBundle getBundle() {
        return bundle;
    }

    public MRNInstanceState getState() {
        return state;
    }

    /** No JS engine runs the bundle: the instance goes to ERROR and false comes back. */
    public boolean runJsBundle(String name) {
        bundle = MRNBundleManager.sharedInstance() == null ? bundle : MRNBundleManager.sharedInstance().getBundle(name);
        state = MRNInstanceState.ERROR;
        return false;
    }

    public synchronized void addPage(Object page) {
        if (!pages.contains(page)) {
            pages.add(page);
        }
        if (state == MRNInstanceState.READY) {
            state = MRNInstanceState.USED;
        }
    }

    public synchronized void removePage(Object page) {
        pages.remove(page);
    }

    public synchronized List<Object> getPages() {
        return new ArrayList<>(pages);
    }
}
