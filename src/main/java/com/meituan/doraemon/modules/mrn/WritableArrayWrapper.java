/*
 * Adapts a writable bridge array of type ak to the IModuleMethodArgumentArray interface, building
 * on ReadableArrayWrapper for reads. Each push forwards to the wrapped array and returns this, so
 * calls can be chained. Nested arrays and maps are added by unwrapping their base values. Java
 * collections are first turned into a JSONArray and passed through ConversionUtil.jsonToReact. The
 * array is stored both here and in the superclass, and the constructor and setBaseValue set both,
 * so reads and writes reach the same object.
 */
package com.meituan.doraemon.modules.mrn;

import com.facebook.react.bridge.ak;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

final class WritableArrayWrapper extends ReadableArrayWrapper {
    static {
        b.a("6b400ef737e8de4095b439a38514350a");
    }

    /**
     * Same object that is passed to the superclass, kept here in its narrower type so the push
     * calls need no cast.
     */
    private ak baseWritableArray;

    WritableArrayWrapper(ak writableArray) {
        super(writableArray);
        baseWritableArray = writableArray;
    }

    /**
     * @return baseWritableArray
     */
    @Override
    ak getBaseValue() {
        return baseWritableArray;
    }

    /**
     * Replaces the wrapped array in the superclass and here in one step. copyFrom relies on this
     * so that later reads see the new contents.
     */
    WritableArrayWrapper setBaseValue(ak baseValue) {
        super.setBaseValue(baseValue);
        baseWritableArray = baseValue;
        return this;
    }

    @Override
    public WritableArrayWrapper clone() {
        // The cast holds only when super.clone() returns an object of this runtime class.
        return (WritableArrayWrapper) super.clone();
    }

    @Override
    public IModuleMethodArgumentArray pushNull() {
        baseWritableArray.pushNull();
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushBoolean(boolean value) {
        baseWritableArray.pushBoolean(value);
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushDouble(double value) {
        baseWritableArray.pushDouble(value);
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushInt(int value) {
        baseWritableArray.pushInt(value);
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushString(String value) {
        baseWritableArray.pushString(value);
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushArray(IModuleMethodArgumentArray array) {
        // An array of any other implementation is skipped: nothing is pushed and this is still
        // returned.
        if (array instanceof WritableArrayWrapper) {
            baseWritableArray.a(((WritableArrayWrapper) array).getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushMap(IModuleMethodArgumentMap map) {
        if (map instanceof WritableMapWrapper) {
            baseWritableArray.a(((WritableMapWrapper) map).getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushCollection(Collection<?> collection) {
        // A null collection adds nothing. An empty one is added as an empty nested array.
        if (collection != null) {
            try {
                // If the conversion throws JSONException, the exception is dropped and the array
                // is left as it was.
                baseWritableArray.a(ConversionUtil.jsonToReact(new JSONArray(collection)));
            } catch (JSONException ignored) {

            }
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray copyFrom(Collection<?> collection) {
        // Null or empty input keeps the current contents. Otherwise the wrapped array is replaced,
        // not appended to: copying [1, 2] into a wrapper holding [9] leaves [1, 2]. A
        // JSONException also leaves the old array in place.
        if (collection != null && collection.size() > 0) {
            try {
                setBaseValue(ConversionUtil.jsonToReact(new JSONArray(collection)));
            } catch (JSONException ignored) {
            }
        }
        return this;
    }

}
