/*
 * Keeps a lazily created singleton list of weak references to view controllers, so tracking them
 * does not keep them alive. register and unregister both do nothing while enabled is false, its
 * initial value, which nothing in this class changes.
 */
package com.dianping.picassocontroller.debug;

import com.dianping.picassocontroller.vc.PicassoViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WeakViewRegistry {

    static {
        com.meituan.android.paladin.b.a("da611a0f84503599a3c070f1c47298c1");
    }

    public static WeakViewRegistry getInstance() {
        // The holder class delays creating the instance until the first call, and class
        // initialization runs that creation once.
        return SingletonHolder.instance;
    }

    private boolean enabled = false;
    private List<WeakReference<PicassoViewController>> viewRefs;

    private WeakViewRegistry() {
        viewRefs = new ArrayList<>();
    }

    public void register(PicassoViewController view) {
        if (!enabled) {
            return;
        }

        // check if it is registered
        for (int i = 0;i<viewRefs.size();i++) {
            WeakReference<PicassoViewController> ref = viewRefs.get(i);
            // Uses identity comparison, so a controller is added at most once; cleared entries are
            // skipped but stay in the list.
            if (ref != null && ref.get() != null && ref.get() == view) {
                return;
            }
        }

        viewRefs.add(new WeakReference(view));
    }

    public void unregister(PicassoViewController view) {
        if (!enabled) {
            return;
        }

        for (int i = 0;i<viewRefs.size();i++) {
            WeakReference<PicassoViewController> ref = viewRefs.get(i);
            if (ref != null && ref.get() != null && ref.get() == view) {
                viewRefs.remove(i);
                return;
            }
        }
    }

    private static final class SingletonHolder {
        private static final WeakViewRegistry instance = new WeakViewRegistry();
    }
}
