/*
 * Makes the map wrapper writable by keeping the same bridge map both as the inherited read
 * reference and as a WritableMap used for puts. Reads come from the superclass, while put methods
 * write through to the WritableMap and return this for chaining. Nested values are stored only
 * when they are writable wrappers. The append methods merge another wrapper's map, or a converted
 * JSONObject, into this one.
 */
package com.meituan.doraemon.api.mrn;

import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class WritableMapWrapper extends ReadableMapWrapper {
    /**
     * The same object as the inherited baseReadableMap, kept as a WritableMap so puts need no
     * cast.
     */
    private WritableMap baseWritableMap;

    static {
        b.a("41072c24702b9362f5b6a3e6c268b755");
    }

    public WritableMapWrapper(WritableMap baseWritableMap) {
        super(baseWritableMap);
        this.baseWritableMap = baseWritableMap;
    }

    @Override
    public WritableMap getBaseValue() {
        return this.baseWritableMap;
    }

    /**
     * Updates both references so reads and writes use one map.
     */
    WritableMapWrapper setBaseValue(WritableMap baseWritableMap) {
        super.setBaseValue(baseWritableMap);
        this.baseWritableMap = baseWritableMap;
        return this;
    }

    @Override
    public WritableMapWrapper clone() {
        return (WritableMapWrapper) super.clone();
    }

    @Override
    public IModuleMethodArgumentMap putNull(String key) {
        baseWritableMap.putNull(key);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putBoolean(String key, boolean value) {
        baseWritableMap.putBoolean(key, value);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putDouble(String key, double value) {
        baseWritableMap.putDouble(key, value);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putInt(String key, int value) {
        baseWritableMap.putInt(key, value);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putString(String key, String value) {
        baseWritableMap.putString(key, value);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putArray(String key, IModuleMethodArgumentArray value) {
        // A value that is not a WritableArrayWrapper is skipped without an error, so the key stays
        // unset.
        if (value instanceof WritableArrayWrapper) {
            baseWritableMap.putArray(key, ((WritableArrayWrapper) value).getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putMap(String key, IModuleMethodArgumentMap value) {
        // As with putArray, only a writable map wrapper is stored; any other map leaves the key
        // unset.
        if (value instanceof WritableMapWrapper) {
            baseWritableMap.putMap(key, ((WritableMapWrapper) value).getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(IModuleMethodArgumentMap map) {
        // Accepts any ReadableMapWrapper, writable or not; through dynamic dispatch a
        // WritableMapWrapper argument supplies its writable map to merge.
        if (map instanceof ReadableMapWrapper) {
            baseWritableMap.merge(((ReadableMapWrapper) map).getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(JSONObject object) {
        if (object != null) {
            try {
                // The JSONObject is first converted to a bridge map; on a JSONException the trace
                // is printed and this map is left unchanged.
                baseWritableMap.merge(ConversionUtil.jsonToReact(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
