package com.meituan.doraemon.api.basic;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Only method and callBack are marked non-null; argument carries no annotation.
 */
public interface IMCMethodInvoke {
  /**
   * 调用本地方法
   *
   * @param method   方法名
   * @param argument 参数
   * @param callBack 方法执行的回调
   */
  void invoke(@NonNull String method, JSONObject argument, @NonNull IMCMethodInvokeCallback callBack);
}
