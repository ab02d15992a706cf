/*
 * Rx OnSubscribe that produces the MRN instance and bundle pair for one page. Each subscription
 * starts MRN initialisation and queues a BundleFetchTask that runs once business initialisation is
 * done. The listeners further down that chain all emit to this same subscriber.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import android.content.Context;
import android.util.Pair;

import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MTReactLauncher;

import rx.Observable;
import rx.Subscriber;

class InstanceLoader implements Observable.OnSubscribe<Pair<MRNInstance, MRNBundle>> {
  final NsrPreRenderManager manager;
  final Context context;
  final String pageName;
  /**
   * InstanceFetchListener checks this for emptiness before it emits the pair.
   */
  final String componentName;

  InstanceLoader(NsrPreRenderManager manager, Context context, String pageName, String componentName) {
    this.manager = manager;
    this.context = context;
    this.pageName = pageName;
    this.componentName = componentName;
  }

  @Override
  public void call(Subscriber<? super Pair<MRNInstance, MRNBundle>> subscriber) {
    // 初始化 MRN，业务初始化完成后再拉取 bundle
    MTReactLauncher.initMRNLauncherAsync(context);
    MRNBundleManager.createInstance(context).executeWhenBusinessInitialized(new BundleFetchTask(this, subscriber));
  }
}
