/*
 * Registers the prefetch bundle listener with MRN: getListeners returns a fresh list holding one
 * BundleFetchListener on each call.
 */
package com.dianping.prenetwork.interceptors;

import android.support.annotation.Keep;

import com.meituan.android.mrn.event.IMRNListenerRegister;
import com.meituan.android.mrn.utils.event.IListener;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@Keep
public class PrefetchBundleListeners implements IMRNListenerRegister {
  static {
    PaladinResources.register("a0b765193673fd622e1d4636aebdf1b2");
  }

  @Override
  public Collection<IListener> getListeners() {
    List<IListener> listener = new ArrayList<>();
    listener.add(new BundleFetchListener());
    return listener;
  }

  @Override
  public Map<String, Object> getListenerMap() {
    // Returns null rather than an empty map, so there are no keyed listeners.
    return null;
  }
}
