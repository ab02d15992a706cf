/*
 * String-keyed map of JS-facing values, mirroring the array contract. hasKey, isNull and getType
 * let callers inspect an entry before a typed getter reads it, put methods return the map for
 * chaining, and toJSONObject and toMap convert the contents into plain JSON or Java map form.
 */
package com.meituan.doraemon.api.basic;

import com.meituan.doraemon.modules.basic.ModuleArgumentType;

import java.util.Map;

import org.json.JSONObject;

/**
 * js数据的map封装
 */

public interface IModuleMethodArgumentMap {
  boolean hasKey(String name);

  boolean isNull(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  int getInt(String name);

  String getString(String name);

  IModuleMethodArgumentArray getArray(String name);

  IModuleMethodArgumentMap getMap(String name);

  ModuleArgumentType getType(String name);

  IModuleMethodArgumentMap putNull(String name);

  IModuleMethodArgumentMap putBoolean(String name, boolean value);

  IModuleMethodArgumentMap putDouble(String name, double value);

  IModuleMethodArgumentMap putInt(String name, int value);

  IModuleMethodArgumentMap putString(String name, String value);

  IModuleMethodArgumentMap putArray(String name, IModuleMethodArgumentArray array);

  IModuleMethodArgumentMap putMap(String name, IModuleMethodArgumentMap map);

  /**
   * The two append overloads take the entries to add either as another argument map or as a raw
   * JSONObject, and both return this map.
   */
  IModuleMethodArgumentMap append(IModuleMethodArgumentMap map);


  IModuleMethodArgumentMap append(JSONObject map);

  JSONObject toJSONObject();

  Map<String, Object> toMap();
}
