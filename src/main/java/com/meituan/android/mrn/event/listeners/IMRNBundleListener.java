/*
 * Declares the bundle listener contract and its single event, bundle did fetch.
 * EVENT_BUNDLE_DID_FETCH reports the MRNBundleListener group and, when handled, calls
 * onBundleDidFetch on the given listener with the DidFetchEventObject.
 */
package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.event.MRNEvent;
import com.meituan.android.mrn.event.MRNEventObject;

public interface IMRNBundleListener {
    String EVENT_GROUP = "MRNBundleListener";

    void onBundleDidFetch(DidFetchEventObject eventObject);

    class EventObject extends MRNEventObject {}

    class DidFetchEventObject extends EventObject {}

    /**
     * Fixes the group for every bundle event to the same value MRNBundleListener reports.
     */
    abstract class IMRNBundleListenerEvent<O> extends MRNEvent<IMRNBundleListener, O> {
        @Override
        public String getEventGroup() {
            return EVENT_GROUP;
        }
    }

    IMRNBundleListenerEvent<DidFetchEventObject> EVENT_BUNDLE_DID_FETCH = new IMRNBundleListenerEvent<DidFetchEventObject>() {
        @Override
        public void handleEvent(String eventGroup, IMRNBundleListener listener, DidFetchEventObject eventObject) {
            listener.onBundleDidFetch(eventObject);
        }
    };
}
