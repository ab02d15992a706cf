/*
 * Runnable queued by InstanceLoader that starts the bundle fetch for the loader's page name and
 * sends the outcome to a BundleFetchListener tied to this task's subscriber.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import com.meituan.android.mrn.container.MRNBundleGetter;

import rx.Subscriber;

class BundleFetchTask implements Runnable {
  final InstanceLoader loader;
  final Subscriber subscriber;

  BundleFetchTask(InstanceLoader loader, Subscriber subscriber) {
    this.loader = loader;
    this.subscriber = subscriber;
  }

  @Override
  public void run() {
    new MRNBundleGetter(loader.pageName, null, new BundleFetchListener(this)).fetchBundle(false);
  }
}
