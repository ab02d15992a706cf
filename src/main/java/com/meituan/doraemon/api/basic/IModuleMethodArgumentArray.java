/*
 * Index-based array of JS-facing values. Typed getters read by position, getType lets callers
 * inspect a slot before reading it, and every push method appends and returns the array itself so
 * calls can be chained.
 */
package com.meituan.doraemon.api.basic;

import com.meituan.doraemon.modules.basic.ModuleArgumentType;

import java.util.Collection;

/**
 * js数据的数组封装
 */
public interface IModuleMethodArgumentArray {
  int size();

  boolean isNull(int position);

  boolean getBoolean(int position);

  double getDouble(int position);

  int getInt(int position);

  String getString(int position);

  IModuleMethodArgumentArray getArray(int position);

  IModuleMethodArgumentMap getMap(int position);

  ModuleArgumentType getType(int position);

  IModuleMethodArgumentArray pushNull();

  IModuleMethodArgumentArray pushBoolean(boolean value);

  IModuleMethodArgumentArray pushDouble(double value);

  IModuleMethodArgumentArray pushInt(int value);

  IModuleMethodArgumentArray pushString(String value);

  IModuleMethodArgumentArray pushArray(IModuleMethodArgumentArray array);

  IModuleMethodArgumentArray pushMap(IModuleMethodArgumentMap map);

  IModuleMethodArgumentArray pushCollection(Collection<?> collection);

  /**
   * In JSONArrayWrapper this replaces the current contents, while pushCollection appends the
   * collection as one nested entry.
   */
  IModuleMethodArgumentArray copyFrom(Collection<?> collection);

}
