package com.meituan.android.mrn.event;

import com.meituan.android.mrn.utils.event.IListener;

import java.util.Collection;
import java.util.Map;

/**
 * Hands MRN the listeners a business registers (found through the service loader): listeners
 * that name their group, and listeners keyed by group.
 */
public interface IMRNListenerRegister {
    Collection<IListener> getListeners();

    Map<String, Object> getListenerMap();
}
