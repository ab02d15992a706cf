/*
 * Passes monitoring calls to one replaceable MonitorService delegate held by a lazily created
 * process-wide singleton. Until a delegate is set, every report is dropped without error and
 * getCommand returns null. Each method follows the same pattern: read the delegate once, return
 * early if it is null, otherwise forward all arguments unchanged.
 */
package com.dianping.nvtunnelkit.ext;

import com.dianping.monitor.MonitorService;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class Monitor implements MonitorService {

    static {
        b.a("3302329e2444e9f974272f6671ede6d9");
    }

    /**
     * The holder class is loaded only on the first getInstance call, so JVM class initialization
     * creates the single instance lazily and without explicit locking.
     */
    private static class SingletonInner {
        private static Monitor monitor = new Monitor();
    }

    private Monitor() {

    }

    public static Monitor getInstance() {
        return SingletonInner.monitor;
    }

    private MonitorService mDelegate;

    /**
     * Passing null turns forwarding off again, and a new delegate can replace the old one at any
     * time.
     */
    public void setDelegate(MonitorService delegate) {
        mDelegate = delegate;
    }

    @Override
    public void pv(long l, String s, int i, int i1, int i2, int i3, int i4, int i5) {
        // Reading the field once into a local makes the null check and the call use the same
        // delegate even if setDelegate runs between them.
        MonitorService delegate = mDelegate;
        if (delegate == null) {
            return;
        }
        delegate.pv(l, s, i, i1, i2, i3, i4, i5);
    }

    @Override
    public void pv3(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1) {
        MonitorService delegate = mDelegate;
        if (delegate == null) {
            return;
        }
        delegate.pv3(l, s, i, i1, i2, i3, i4, i5, s1);
    }

    @Override
    public void pv3(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, int i6) {
        MonitorService delegate = mDelegate;
        if (delegate == null) {
            return;
        }
        delegate.pv3(l, s, i, i1, i2, i3, i4, i5, s1, i6);
    }

    @Override
    public void pv4(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, String s2, int i6) {
        MonitorService delegate = mDelegate;
        if (delegate == null) {
            return;
        }
        delegate.pv4(l, s, i, i1, i2, i3, i4, i5, s1, s2, i6);
    }

    @Override
    public void pv4(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, String s2) {
        MonitorService delegate = mDelegate;
        if (delegate == null) {
            return;
        }
        delegate.pv4(l, s, i, i1, i2, i3, i4, i5, s1, s2);
    }

    @Override
    public void pvCat(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, int i6, String s1, String s2, int i7, String s3, String s4, String s5, HashMap<String, String> hashMap, HashMap<String, String> hashMap1, String s6, String s7) {
        MonitorService delegate = mDelegate;
        if (delegate == null) {
            return;
        }
        delegate.pvCat(l, s, i, i1, i2, i3, i4, i5, i6, s1, s2, i7, s3, s4, s5, hashMap, hashMap1, s6, s7);
    }

    @Override
    public void flush() {
        MonitorService delegate = mDelegate;
        if (delegate == null) {
            return;
        }
        delegate.flush();
    }

    @Override
    public String getCommand(String s) {
        // The same single read of the field as in the report methods.
        MonitorService delegate = mDelegate;
        if (delegate == null) {
            // With no delegate there is nothing to look up, so callers must handle a null command.
            return null;
        }
        return delegate.getCommand(s);
    }
}
