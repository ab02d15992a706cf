/*
 * Adapts a React Native bridge ReadableMap to the module-argument map interface. Key lookups
 * forward to the wrapped map, and nested arrays and maps come back wrapped. transformType maps
 * ReadableType values to ModuleArgumentType, and the array wrapper uses it as well. toJSONObject
 * and toMap convert the whole map through ConversionUtil. Writes follow the same read-only rule as
 * the array wrapper, and WritableMapWrapper overrides them with real writes.
 */
package com.meituan.doraemon.api.mrn;

import android.support.annotation.NonNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.api.log.MCLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Public, unlike the array wrapper, so code outside this package can wrap a ReadableMap directly.
 */
public class ReadableMapWrapper implements IModuleMethodArgumentMap, Cloneable {
    /**
     * The wrapped map that every read goes through; WritableMapWrapper swaps it through
     * setBaseValue.
     */
    private ReadableMap baseReadableMap;

    static {
        b.a("78bc073729a3395c01ffd9e32c1d84f1");
    }

    public ReadableMapWrapper(@NonNull ReadableMap baseReadableMap) {
        super();
        this.baseReadableMap = baseReadableMap;
    }

    ReadableMap getBaseValue() {
        return baseReadableMap;
    }

    ReadableMapWrapper setBaseValue(ReadableMap baseReadableMap) {
        this.baseReadableMap = baseReadableMap;
        return this;
    }

    @Override
    public ReadableMapWrapper clone() {
        ReadableMapWrapper moduleMethodArgumentMap = null;
        try {
            // The copy is shallow, so it shares the same underlying map; because the class
            // implements Cloneable, the copy is returned rather than the initial null.
            moduleMethodArgumentMap = (ReadableMapWrapper) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return moduleMethodArgumentMap;
    }

    @Override
    public boolean hasKey(String name) {
        // When no base map is set, every key is reported absent instead of calling into a null
        // map.
        if (baseReadableMap == null) {
            return false;
        }
        return baseReadableMap.hasKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return baseReadableMap.isNull(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return baseReadableMap.getBoolean(name);
    }

    @Override
    public double getDouble(String name) {
        return baseReadableMap.getDouble(name);
    }

    @Override
    public int getInt(String name) {
        return baseReadableMap.getInt(name);
    }

    @Override
    public String getString(String name) {
        return baseReadableMap.getString(name);
    }

    @Override
    public IModuleMethodArgumentArray getArray(String name) {
        ReadableArray array = baseReadableMap.getArray(name);
        return array == null ? null : new ReadableArrayWrapper(array);
    }

    @Override
    public IModuleMethodArgumentMap getMap(String name) {
        // Checking the type first means a key that holds anything other than a map, such as a
        // string, yields null instead of calling getMap on a non-map value.
        if (baseReadableMap.getType(name) == ReadableType.Map) {
            ReadableMap map = baseReadableMap.getMap(name);
            return map == null ? null : new ReadableMapWrapper(map);
        }
        return null;
    }

    @Override
    public ModuleArgumentType getType(String name) {
        return transformType(baseReadableMap.getType(name));
    }

    @Override
    public JSONObject toJSONObject() {
        // With no base map this returns null, but toMap returns an empty HashMap, so callers must
        // handle the two converters differently.
        if (getBaseValue() == null) {
            return null;
        }
        // ConversionUtil.toMap turns the bridge map into a plain Java map, and JSONObject then
        // builds from that map.
        return new JSONObject(ConversionUtil.toMap(getBaseValue()));
    }

    @Override
    public Map<String, Object> toMap() {
        if (getBaseValue() == null) {
            return new HashMap<>();
        }
        return ConversionUtil.toMap(getBaseValue());
    }

    @Override
    public IModuleMethodArgumentMap putNull(String key) {
        // Debug builds throw; other builds ignore the write and return this. All the other put and
        // append methods follow the same rule.
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putBoolean(String key, boolean value) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putDouble(String key, double value) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putInt(String key, int value) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putString(String key, String value) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putArray(String key, IModuleMethodArgumentArray value) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putMap(String key, IModuleMethodArgumentMap value) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(IModuleMethodArgumentMap map) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(JSONObject object) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    /**
     * Maps each of the six ReadableType constants to the ModuleArgumentType of the same name. Both
     * wrappers' getType methods depend on this.
     */
    static ModuleArgumentType transformType(@NonNull ReadableType type) {
        ModuleArgumentType anotherType = null;
        switch (type) {
            case Array:
                anotherType = ModuleArgumentType.Array;
                break;
            case Boolean:
                anotherType = ModuleArgumentType.Boolean;
                break;
            case Map:
                anotherType = ModuleArgumentType.Map;
                break;
            case Null:
                anotherType = ModuleArgumentType.Null;
                break;
            case Number:
                anotherType = ModuleArgumentType.Number;
                break;
            case String:
                anotherType = ModuleArgumentType.String;
                break;
            default:
                // Reached only for a value outside the six cases. The value is logged; in debug
                // mode it then throws ClassCastException, and otherwise null is returned, so
                // getType callers may receive null.
                MCLog.e("ReadableMapArguments", "类型转换错误:" + type);
                if (APIEnviroment.getInstance().isDebug()) {
                    throw new ClassCastException("Don't support type:" + type);
                }
                break;
        }
        return anotherType;
    }
}
