/*
 * Adapts an org.json JSONObject to the module argument map interface for reading. hasKey, isNull,
 * the typed getters, getType, and conversion to a JSONObject or a Java Map all work on the wrapped
 * object. Getters convert JSONException into an unchecked ClassCastException. getType reuses
 * JSONArrayWrapper's static classification tests, so arrays and maps report types the same way.
 */
package com.meituan.doraemon.modules.basic;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject 类型数据的包装类
 */
final class JSONObjectWrapper implements IModuleMethodArgumentMap {
    /**
     * Never reassigned after construction, so toJSONObject and getBaseValue always return the
     * object given to the constructor.
     */
    private JSONObject arguments;

    static {
        b.a("71113260b5213384732bf0d84ba49ea9");
    }

    JSONObjectWrapper(@NonNull JSONObject jsonObject) {
        this.arguments = jsonObject;
    }

    /**
     * Package-private so JSONArrayWrapper.pushMap can nest the raw JSONObject rather than the
     * wrapper.
     */
    JSONObject getBaseValue() {
        return arguments;
    }

    @Override
    public boolean hasKey(String key) {
        return arguments.has(key);
    }

    @Override
    public boolean isNull(String key) {
        // Returns true both for a missing key and for a key holding JSONObject.NULL; use hasKey to
        // tell them apart.
        return arguments.isNull(key);
    }

    @Override
    public boolean getBoolean(String key) {
        try {
            // A missing key and a value of the wrong type both end up as a ClassCastException
            // whose message is the key followed by the expected type.
            return arguments.getBoolean(key);
        } catch (JSONException e) {
            throw new ClassCastException(key + "is not Boolean");
        }
    }

    @Override
    public double getDouble(String key) {
        try {
            return arguments.getDouble(key);
        } catch (JSONException e) {
            throw new ClassCastException(key + "is not Double");
        }
    }

    @Override
    public int getInt(String key) {
        try {
            return arguments.getInt(key);
        } catch (JSONException e) {
            throw new ClassCastException(key + "is not Int");
        }
    }

    @Override
    public String getString(String key) {
        try {
            return arguments.getString(key);
        } catch (JSONException e) {
            throw new ClassCastException(key + "is not String");
        }
    }

    @Override
    public IModuleMethodArgumentArray getArray(String key) {
        try {
            // Wraps the nested JSONArray itself, so pushes through the returned wrapper also
            // change the contents of this object.
            JSONArray array = arguments.getJSONArray(key);
            if (array != null) {
                return new JSONArrayWrapper(array);
            }
            return null;
        } catch (JSONException e) {
            throw new ClassCastException(key + "is not Array");
        }
    }

    @Override
    public IModuleMethodArgumentMap getMap(String key) {
        try {
            JSONObject object = arguments.getJSONObject(key);
            if (object != null) {
                return new JSONObjectWrapper(object);
            }
            return null;
        } catch (JSONException e) {
            throw new ClassCastException(key + "is not JSONObject");
        }
    }

    @Override
    public ModuleArgumentType getType(String key) {
        try {
            Object object = arguments.get(key);

            // Same order as JSONArrayWrapper.getType: boolean-like strings such as "false" are
            // reported as Boolean before the String fallback, and Integer, Long and Double values
            // are reported as Number.
            if (JSONArrayWrapper.isBoolean(object)) {
                return ModuleArgumentType.Boolean;
            }

            if (JSONArrayWrapper.isInteger(object) || JSONArrayWrapper.isDouble(object) || object instanceof Long) {
                return ModuleArgumentType.Number;
            }

            if (object instanceof JSONObject) {
                return ModuleArgumentType.Map;
            }

            if (object instanceof JSONArray) {
                return ModuleArgumentType.Array;
            }

            if (object == null || object == JSONObject.NULL) {
                return ModuleArgumentType.Null;
            }

            return ModuleArgumentType.String;
        } catch (JSONException e) {
            // get() throws for a missing key, which is reported here as a Java null rather than
            // ModuleArgumentType.Null; a key holding JSONObject.NULL is reported as Null above.
            return null;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // Returns the wrapped object itself, so changes made to the result are visible through
        // this wrapper.
        return getBaseValue();
    }

    @Override
    public Map<String, Object> toMap() {
        if (getBaseValue() == null) {
            return null;
        }
        Gson gson = new Gson();
        // Round-trips through JSON text with Gson, giving a new map detached from the wrapped
        // object; Gson reads numbers into a raw map as Double, so {"n":1} gives n mapped to 1.0,
        // and nested objects become further maps.
        return gson.fromJson(getBaseValue().toString(), HashMap.class);
    }

    @Override
    public IModuleMethodArgumentMap putNull(String key) {
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putBoolean(String key, boolean value) {
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putDouble(String key, double value) {
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putInt(String key, int value) {
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putString(String key, String value) {
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putArray(String key, IModuleMethodArgumentArray array) {
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putMap(String key, IModuleMethodArgumentMap map) {
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(IModuleMethodArgumentMap map) {
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(JSONObject jsonObject) {
        return this;
    }
}
