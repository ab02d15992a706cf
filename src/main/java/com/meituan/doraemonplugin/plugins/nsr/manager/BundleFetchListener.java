/*
 * Receives the result of a bundle fetch started by BundleFetchTask. A failed fetch, or a bundle
 * whose dependency check fails, ends the task's subscriber with an error. A valid bundle leads to
 * an MRN instance request whose result goes to InstanceFetchListener, which keeps this listener so
 * it can reach the same subscriber.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.container.MRNBundleGetter;
import com.meituan.android.mrn.container.MRNInstanceGetter;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleUtils;
import com.meituan.android.mrn.engine.MRNPreRenderUtil;

class BundleFetchListener extends MRNBundleGetter.OnBundleFinishListener {
  final BundleFetchTask task;

  BundleFetchListener(BundleFetchTask task) {
    this.task = task;
  }

  @Override
  public void onFetchBundleSuc(MRNBundle bundle, boolean local) {
    if (!MRNBundleUtils.checkBundleAndDependency(bundle)) {
      task.subscriber.onError(new Exception());
    } else {
      new MRNInstanceGetter(
          task.loader.context,
          bundle.name,
          bundle.version,
          MRNPreRenderUtil.getRegisterPackages(bundle.name, null),
          false,
          new InstanceFetchListener(this, bundle)
      ).fetchMRNInstance();
    }
  }

  @Override
  public void onFetchBundleFail(MRNErrorType errorType, Throwable e, String msg) {
    task.subscriber.onError(e);
  }
}
