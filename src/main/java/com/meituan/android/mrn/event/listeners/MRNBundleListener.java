/*
 * Adapter with an empty onBundleDidFetch, so subclasses override only what they need; its final
 * event group matches IMRNBundleListener.
 */
package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.event.MRNListener;

public abstract class MRNBundleListener extends MRNListener implements IMRNBundleListener {

    @Override
    public void onBundleDidFetch(DidFetchEventObject eventObject) {}

    @Override
    public final String getEventGroup() {
        return EVENT_GROUP;
    }
}
