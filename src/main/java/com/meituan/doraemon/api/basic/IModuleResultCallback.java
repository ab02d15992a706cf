package com.meituan.doraemon.api.basic;

import android.support.annotation.Nullable;

/**
 * 回跳信息通用error封装接口
 */
public interface IModuleResultCallback {
  /**
   * 成功回调
   *
   * @param result 为空时传null
   */
  void success(@Nullable IModuleMethodArgumentMap result);

  /**
   * 失败回调
   *
   * @param errorCode 错误码
   * @param errorMsg  错误信息
   */
  void fail(int errorCode, String errorMsg);
}
