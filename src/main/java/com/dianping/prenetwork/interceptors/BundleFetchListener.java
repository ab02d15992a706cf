/*
 * Starts a prefetch when an MRN bundle finishes fetching. It skips null events and runs only while
 * PrefetchManager is enabled, then passes the hosting activity, the bundle, the activity's intent
 * data URI and the event's component name to PrefetchManager.prefetchInBundle.
 */
package com.dianping.prenetwork.interceptors;

import android.app.Activity;
import android.net.Uri;

import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.event.listeners.IMRNBundleListener;
import com.meituan.android.mrn.event.listeners.MRNBundleListener;
import com.meituan.android.mrn.utils.MRNSceneUtils;
import com.meituan.android.paladin.PaladinResources;

public class BundleFetchListener extends MRNBundleListener {

  static {
    PaladinResources.register("a4649a2e1eb77fb672420d1cdae94856");
  }

  @Override
  public void onBundleDidFetch(IMRNBundleListener.DidFetchEventObject event) {

    if (event == null) {
      return;
    }

    if (!PrefetchManager.getInstance().isEnabled()) {
      return;
    }

    Activity activity = MRNSceneUtils.getActivity(event.getContainer());
    MRNBundle bundle = event.getBundle();
    // All three are needed because the intent supplies the URI and the event URL supplies the
    // component name; if any is missing, no prefetch happens.
    if (activity != null && activity.getIntent() != null && event.getUrl() != null) {
      Uri url = activity.getIntent().getData();
      PrefetchManager.getInstance().prefetchInBundle(activity, bundle, url, event.getUrl().getComponentName());
    }
  }
}
