/*
 * Receives a native call's outcome: a nullable JSON result, or a code and message.
 */
package com.meituan.doraemon.api.basic;

import android.support.annotation.Nullable;

import org.json.JSONObject;

public interface IMCMethodInvokeCallback {
  void success(@Nullable JSONObject result);

  void fail(int code, String msg);
}
