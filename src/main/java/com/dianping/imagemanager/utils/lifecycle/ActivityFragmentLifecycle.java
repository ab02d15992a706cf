/*
 * Tracks the started and destroyed state of one activity or fragment and forwards each lifecycle
 * event to registered listeners. Listeners are held weakly, so a listener no longer referenced
 * elsewhere drops out without a call to removeListener. Events are delivered over the collection
 * returned by ImageManagerUtils.getSnapshot rather than the live set. Resume and pause reach only
 * FullLifecycleListener instances.
 */
package com.dianping.imagemanager.utils.lifecycle;

import com.dianping.imagemanager.utils.ImageManagerUtils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ActivityFragmentLifecycle {

    private boolean isStarted;
    private boolean isDestroyed;

    public final Set<LifecycleListener> lifecycleListeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());

    /**
     * A listener added late is brought up to date: after destroy it gets onDestroy, while started
     * it gets onStart, and otherwise it gets nothing.
     */
    public void addListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
        if (isDestroyed) {
            listener.onDestroy();
        } else if (isStarted) {
            listener.onStart();
        }
    }

    public void removeListener(LifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    void onStart() {
        isStarted = true;
        for (LifecycleListener lifecycleListener : ImageManagerUtils.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onStart();
        }
    }

    void onResume() {
        for (LifecycleListener lifecycleListener : ImageManagerUtils.getSnapshot(lifecycleListeners)) {
            if (lifecycleListener instanceof FullLifecycleListener) {
                ((FullLifecycleListener) lifecycleListener).onResume();
            }
        }
    }

    void onPause() {
        for (LifecycleListener lifecycleListener : ImageManagerUtils.getSnapshot(lifecycleListeners)) {
            if (lifecycleListener instanceof FullLifecycleListener) {
                ((FullLifecycleListener) lifecycleListener).onPause();
            }
        }
    }

    void onStop() {
        // Cleared before notifying, so listeners added after a stop are not sent onStart.
        isStarted = false;
        for (LifecycleListener lifecycleListener : ImageManagerUtils.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onStop();
        }
    }

    void onDestroy() {
        // Never reset, so every later addListener call sends onDestroy at once.
        isDestroyed = true;
        for (LifecycleListener lifecycleListener : ImageManagerUtils.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onDestroy();
        }
    }

}
