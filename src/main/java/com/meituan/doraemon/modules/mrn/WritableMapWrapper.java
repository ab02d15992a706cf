/*
 * Adapts a writable bridge map of type al to IModuleMethodArgumentMap, extending
 * ReadableMapWrapper for reads. Each put forwards to the wrapped map under the given key and
 * returns this for chaining. Nested values are unwrapped to their base objects. append merges in
 * either another wrapper's map or a JSONObject converted by ConversionUtil.jsonToReact. The map is
 * stored both here and in the superclass, and setBaseValue changes both.
 */
package com.meituan.doraemon.modules.mrn;

import com.facebook.react.bridge.al;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;

import org.json.JSONException;
import org.json.JSONObject;

final class WritableMapWrapper extends ReadableMapWrapper {
    static {
        b.a("cbc0108e22b18fda1ecdab811093b79e");
    }

    private al baseWritableMap;

    WritableMapWrapper(al writableMap) {
        super(writableMap);
        baseWritableMap = writableMap;
    }

    /**
     * @return baseWritableMap
     */
    @Override
    al getBaseValue() {
        return baseWritableMap;
    }

    /**
     * Keeps the superclass reference and this one pointing at the same map, so reads after a swap
     * see the new map.
     */
    WritableMapWrapper setBaseValue(al baseValue) {
        super.setBaseValue(baseValue);
        baseWritableMap = baseValue;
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
    public IModuleMethodArgumentMap putArray(String key, IModuleMethodArgumentArray array) {
        // Only a WritableArrayWrapper is unwrapped. Any other array argument leaves the map
        // unchanged.
        if (array instanceof WritableArrayWrapper) {
            baseWritableMap.a(key, ((WritableArrayWrapper) array).getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putMap(String key, IModuleMethodArgumentMap map) {
        if (map instanceof WritableMapWrapper) {
            baseWritableMap.a(key, ((WritableMapWrapper) map).getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(IModuleMethodArgumentMap map) {
        // Unlike putMap, this accepts any ReadableMapWrapper, so the entries of a read-only
        // wrapper can be merged in too.
        if (map instanceof ReadableMapWrapper) {
            baseWritableMap.a(((ReadableMapWrapper) map).getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(JSONObject jsonObject) {
        // A null object adds nothing. On JSONException the stack trace is printed and the call
        // still returns this.
        if (jsonObject != null) {
            try {
                baseWritableMap.a(ConversionUtil.jsonToReact(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

}
