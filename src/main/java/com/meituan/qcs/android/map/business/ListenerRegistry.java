package com.meituan.qcs.android.map.business;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.qcs.android.map.interfaces.Marker2;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds a set of markers that can be looked up by their option object.
 *
 * @param <M> MarkOption
 */
public class ListenerRegistry<M> {

    static {
        com.meituan.android.paladin.b.a("59718152dac5769fd119f606713aeb82");
    }

    /**
     * Copy-on-write, so findListener iterates a snapshot and concurrent add or remove never
     * throws. Equal markers are stored once, in insertion order.
     */
    private final Set<Marker2> listeners = new CopyOnWriteArraySet<>();

    public void addListener(@NonNull Marker2 listener) {
        listeners.add(listener);
    }

    /**
     * Find the Marker2 with equal marker, return the corresponding Marker2
     *
     * @param marker option
     * @return marker2
     */
    @Nullable
    public Marker2 findListener(@Nullable M marker) {
        if (marker == null) {
            return null;
        }
        for (Marker2 listener : listeners) {
            // The argument's equals is used, so a null from get() never matches. The first match
            // in insertion order wins.
            if (marker.equals(listener.get())) {
                return listener;
            }
        }
        return null;
    }

    public void removeListener(@NonNull Marker2 listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }
}
