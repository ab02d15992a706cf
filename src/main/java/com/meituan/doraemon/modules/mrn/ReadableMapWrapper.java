/*
 * Presents a wrapped read-only map through IModuleMethodArgumentMap. Each getter delegates by key,
 * and nested maps and arrays are wrapped on demand. The whole map can also be converted to a Map
 * or a JSONObject through ConversionUtil. transformType, shared with ReadableArrayWrapper, turns
 * ReadableType values into ModuleArgumentType. Writes are refused: they throw in debug builds and
 * are silently ignored otherwise.
 */
package com.meituan.doraemon.modules.mrn;

import android.support.annotation.NonNull;

import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.ag;
import com.facebook.react.bridge.ah;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.debug.MCDebug;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ReadableMapWrapper implements IModuleMethodArgumentMap, Cloneable {

    /**
     * May be replaced through setBaseValue. hasKey, toJSONObject and toMap allow this to be null;
     * the other getters call it directly.
     */
    private ah baseReadableMap;

    static {
        b.a("97595a19117ec80a9971f7142f42d099");
    }

    ReadableMapWrapper(@NonNull ah baseReadableMap) {
        this.baseReadableMap = baseReadableMap;
    }

    ah getBaseValue() {
        return baseReadableMap;
    }

    ReadableMapWrapper setBaseValue(ah baseReadableMap) {
        this.baseReadableMap = baseReadableMap;
        return this;
    }

    @Override
    public ReadableMapWrapper clone() {
        try {
            return (ReadableMapWrapper) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public boolean hasKey(String key) {
        // A missing base map reads as having no keys, so a caller that checks hasKey first gets
        // false instead of an exception.
        if (baseReadableMap == null)
            return false;
        return baseReadableMap.a(key);
    }

    @Override
    public boolean isNull(String key) {
        return baseReadableMap.b(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return baseReadableMap.c(key);
    }

    @Override
    public double getDouble(String key) {
        return baseReadableMap.d(key);
    }

    @Override
    public int getInt(String key) {
        return baseReadableMap.e(key);
    }

    @Override
    public String getString(String key) {
        return baseReadableMap.f(key);
    }

    @Override
    public IModuleMethodArgumentArray getArray(String key) {
        ag baseValue = baseReadableMap.l(key);
        if (baseValue != null) {
            return new ReadableArrayWrapper(baseValue);
        }
        return null;
    }

    @Override
    public IModuleMethodArgumentMap getMap(String key) {
        // A null from the wrapped map is returned as null rather than wrapped.
        ah baseValue = baseReadableMap.k(key);
        if (baseValue != null) {
            return new ReadableMapWrapper(baseValue);
        }
        return null;
    }

    @Override
    public ModuleArgumentType getType(String key) {
        ReadableType baseValue = baseReadableMap.j(key);
        return transformType(baseValue);
    }

    @Override
    public JSONObject toJSONObject() {
        // With no base map the result is null, whereas toMap returns an empty map, so callers of
        // the two methods must handle that case differently.
        if (getBaseValue() == null)
            return null;
        Map<String, Object> map = ConversionUtil.toMap(getBaseValue());
        // The conversion goes through a plain Map first, so nesting in the JSON follows whatever
        // ConversionUtil.toMap produces.
        return new JSONObject(map);
    }

    @Override
    public Map<String, Object> toMap() {
        if (getBaseValue() == null)
            return new HashMap<>();
        return ConversionUtil.toMap(getBaseValue());
    }

    @Override
    public IModuleMethodArgumentMap putNull(String key) {
        // In debug builds the write throws UnsupportedOperationException. In release builds
        // nothing is stored and this is returned, so a later get for the key still sees the
        // original contents.
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putBoolean(String key, boolean value) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putDouble(String key, double value) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putInt(String key, int value) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putString(String key, String value) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putArray(String key, IModuleMethodArgumentArray array) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putMap(String key, IModuleMethodArgumentMap map) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(IModuleMethodArgumentMap moduleMethodArguments) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(JSONObject jsonObject) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableMap don't support write ！！！");
        }
        return this;
    }

    /**
     * Called with the type reported for a key or an index. Each known ReadableType maps to the
     * ModuleArgumentType of the same name, for example Number to Number. A null argument makes the
     * enum switch throw NullPointerException.
     */
    static ModuleArgumentType transformType(@NonNull ReadableType readableType) {
        ModuleArgumentType result = null;
        switch (readableType) {
            case Null:
                result = ModuleArgumentType.Null;
                break;
            case Boolean:
                result = ModuleArgumentType.Boolean;
                break;
            case Number:
                result = ModuleArgumentType.Number;
                break;
            case String:
                result = ModuleArgumentType.String;
                break;
            case Map:
                result = ModuleArgumentType.Map;
                break;
            case Array:
                result = ModuleArgumentType.Array;
                break;
            // An unmapped type is logged each time. Debug builds then throw ClassCastException,
            // while release builds return null, so getType can yield null.
            default:
                MCLog.e("ReadableMapArguments", "类型转换错误:" + readableType);
                if (MCDebug.isDebug()) {
                    throw new ClassCastException("Don't support type:" + readableType);
                }

        }
        return result;
    }

}
