/*
 * Marks an instance as ERROR when a JS call throws; InstanceFetchListener registers it only after
 * storing a non-null instance, so the instance it reads is already set.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import com.facebook.react.bridge.ReadableArray;
import com.meituan.android.mrn.engine.JSCallExceptionHandler;
import com.meituan.android.mrn.engine.MRNInstanceState;

class JsErrorHandler implements JSCallExceptionHandler {
  final InstanceFetchListener listener;

  JsErrorHandler(InstanceFetchListener listener) {
    this.listener = listener;
  }

  @Override
  public void handleException(String message, ReadableArray readableArray) {
    listener.instance.instanceState = MRNInstanceState.ERROR;
  }
}
