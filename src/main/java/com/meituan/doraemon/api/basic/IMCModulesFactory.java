package com.meituan.doraemon.api.basic;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * module工厂类
 *
 */
public interface IMCModulesFactory {
  /**
   * 创建module
   */
  @NonNull
  Map<String, MCBaseModule> createModules(MCContext MCContext);
}
