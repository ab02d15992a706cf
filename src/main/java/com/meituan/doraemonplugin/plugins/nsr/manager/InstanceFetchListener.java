/*
 * Finishes the load chain once an MRN instance exists. The instance callback stores and retains
 * the instance. The later context callback registers a JS error handler, runs the bundle and emits
 * the instance and bundle pair to the subscriber. The context callback needs the instance callback
 * to have stored a non-null instance first, or it reports an error.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.container.MRNInstanceGetter;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.module.MRNExceptionsManagerModule;

class InstanceFetchListener extends MRNInstanceGetter.OnInstanceListener {
  final BundleFetchListener listener;
  final MRNBundle bundle;
  /**
   * Set in onFetchInstanceReady, then read by onFetchContextReady and by JsErrorHandler.
   */
  MRNInstance instance;

  InstanceFetchListener(BundleFetchListener listener, MRNBundle bundle) {
    this.listener = listener;
    this.bundle = bundle;
  }

  @Override
  public void onFetchInstanceReady(MRNInstance instance, MRNErrorType errorType) {
    this.instance = instance;
    if (this.instance != null) {
      this.instance.retainCount();
    } else {
      listener.task.subscriber.onError(new Exception());
    }
  }

  @Override
  public void onFetchContextReady(ReactContext reactContext, MRNErrorType errorType) {
    if (this.instance != null && reactContext != null) {
      try {
        // JS 调用异常时将实例标记为 ERROR 状态
        final MRNExceptionsManagerModule moduleError = reactContext.getNativeModule(MRNExceptionsManagerModule.class);
        if (moduleError != null) {
          // Registered before runJsBundle so that exceptions thrown while the bundle runs already
          // mark the instance.
          moduleError.addJSCallExceptionHandler(new JsErrorHandler(this));
        }
        instance.runJsBundle(bundle);
        instance.fetch_bridge_type = 3;
        // The pair is emitted only when both names are non-empty; if either is empty the stream
        // ends with an error instead of a value.
        if (!TextUtils.isEmpty(listener.task.loader.componentName) && !TextUtils.isEmpty(bundle.name)) {
          listener.task.subscriber.onNext(new Pair<>(instance, bundle));
          listener.task.subscriber.onCompleted();
        } else {
          listener.task.subscriber.onError(new Exception());
        }
      } catch (Exception e) {
        listener.task.subscriber.onError(new Exception());
      }
    } else {
      listener.task.subscriber.onError(new Exception());
    }
  }
}
