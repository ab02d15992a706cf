/*
 * Registers prefetch handling with MRN by exposing a single PrefetchBundleListener.
 */
package com.dianping.prenetwork;

import android.support.annotation.Keep;

import com.meituan.android.mrn.event.IMRNListenerRegister;
import com.meituan.android.mrn.utils.event.IListener;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@Keep
public class PrefetchBundleListeners implements IMRNListenerRegister {

    static {
        b.a("369e2f051ccd641d5ac42ba68aab14ba");
    }

    @Override
    public Collection<IListener> getListeners() {
        // Builds a new list holding a fresh listener instance on every call.
        List<IListener> listeners = new ArrayList<>();
        listeners.add(new PrefetchBundleListener());
        return listeners;
    }

    @Override
    public Map<String, Object> getListenerMap() {
        // No keyed listeners are offered, so callers get null rather than an empty map.
        return null;
    }
}
