/*
 * Declares a keyed container for module method arguments that mirrors the array interface. hasKey
 * and isNull test a key, and typed getters read its value. The put methods return a map for
 * chaining, and append merges in another map or a JSONObject. toJSONObject and toMap give the
 * contents in org.json or plain Java form.
 */
package com.meituan.doraemon.modules.basic;

import java.util.Map;

import org.json.JSONObject;

public interface IModuleMethodArgumentMap {
    boolean hasKey(String key);

    boolean isNull(String key);

    boolean getBoolean(String key);

    double getDouble(String key);

    int getInt(String key);

    String getString(String key);

    IModuleMethodArgumentArray getArray(String key);

    IModuleMethodArgumentMap getMap(String key);

    IModuleMethodArgumentMap putNull(String key);

    IModuleMethodArgumentMap putBoolean(String key, boolean value);

    IModuleMethodArgumentMap putDouble(String key, double value);

    IModuleMethodArgumentMap putInt(String key, int value);

    IModuleMethodArgumentMap putString(String key, String value);

    IModuleMethodArgumentMap putArray(String key, IModuleMethodArgumentArray array);

    IModuleMethodArgumentMap putMap(String key, IModuleMethodArgumentMap map);

    IModuleMethodArgumentMap append(IModuleMethodArgumentMap map);

    IModuleMethodArgumentMap append(JSONObject jsonObject);

    ModuleArgumentType getType(String key);

    JSONObject toJSONObject();

    Map<String, Object> toMap();

}
