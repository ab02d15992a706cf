/*
 * Starts a prefetch when MRN reports that a bundle has been fetched, but only while
 * PrefetchManager has prefetching switched on. The page URI comes from the hosting Activity's
 * intent data, and the component name comes from the event's URL.
 */
package com.dianping.prenetwork;

import android.app.Activity;
import android.net.Uri;

import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.event.listeners.IMRNBundleListener;
import com.meituan.android.mrn.event.listeners.MRNBundleListener;
import com.meituan.android.mrn.utils.MRNSceneUtils;
import com.meituan.android.paladin.b;

public class PrefetchBundleListener extends MRNBundleListener {

    static {
        b.a("8fad797f42ccc9f42427398d503c99e8");
    }

    @Override
    public void onBundleDidFetch(IMRNBundleListener.DidFetchEventObject eventObject) {
        if (eventObject == null) {
            return;
        }

        if (PrefetchManager.getInstance().isPrefetchOpen()) {
            Activity activity = MRNSceneUtils.getActivity(eventObject.getContainer());
            MRNBundle bundle = eventObject.getBundle();
            // Skips the prefetch when no Activity is found, its intent is missing, or the event
            // has no URL; the bundle and the intent's data URI are passed on even if null.
            if (activity != null && activity.getIntent() != null
                    && eventObject.getUrl() != null) {
                Uri uri = activity.getIntent().getData();
                PrefetchManager.getInstance().prefetch(activity, bundle, uri, eventObject.getUrl().getComponentName());
            }
        }
    }
}
