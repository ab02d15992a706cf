/*
 * Per-page state made of string extras and activities keyed by string. Activities are held through
 * weak references so the map does not stop them from being garbage-collected. ConcurrentHashMap
 * allows concurrent access but rejects null keys and values.
 */
package com.meituan.android.fmp.bean;

import android.app.Activity;

import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class PageState {

    public ConcurrentHashMap<String, String> extras;

    public ConcurrentHashMap<String, WeakReference<Activity>> activityRefs;

    {
        extras = new ConcurrentHashMap<>();
        activityRefs = new ConcurrentHashMap<>();
    }

    static {
        PaladinResources.record("d37e629132ddacf0369dc08db9e5d49c");
    }
}
