/*
 * Holds the map objects registered with a map and drops them all at once, optionally calling
 * clear() on each one first.
 */
package com.meituan.qcs.android.map.business;

import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;

import com.meituan.qcs.android.map.interfaces.MapObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MapListenerSet {
    /**
     * Copy-on-write set: iteration runs over a snapshot, so objects can be added or removed while
     * the set is being iterated. Equal objects are stored once.
     */
    private final Set<MapObject> listeners = new CopyOnWriteArraySet<>();

    static {
        com.meituan.android.paladin.b.a("d9b8ec546b183dc7d2e1d337b79fa74a");
    }

    public void addListener(@NonNull MapObject listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull MapObject listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<MapObject> getListeners() {
        return listeners;
    }

    public void clearAll() {
        clearListeners(false);
    }

    /**
     * With onMapSync true, clear() runs on each object from a copy before the set is emptied. With
     * false, the references are just dropped.
     */
    public void clearListeners(boolean onMapSync) {
        if (onMapSync) {
            Set<MapObject> snapshot = new ArraySet<>(listeners);
            for (MapObject mo : snapshot) {
                mo.clear();
            }
            snapshot.clear();
        }
        listeners.clear();
    }
}
