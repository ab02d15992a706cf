/*
 * Makes the array wrapper writable by holding the same bridge array twice: as the inherited read
 * reference, and as a WritableArray reference used for pushes. Reads come from the superclass and
 * writes go straight to the WritableArray. setBaseValue updates both references so they name the
 * same array. Nested arrays and maps are pushed only when they are themselves writable wrappers,
 * and Java collections are converted through JSONArray and ConversionUtil.jsonToReact.
 */
package com.meituan.doraemon.api.mrn;

import com.facebook.react.bridge.WritableArray;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

public final class WritableArrayWrapper extends ReadableArrayWrapper {
    /**
     * The same object as the inherited baseReadableArray, kept as a WritableArray so push calls
     * need no cast.
     */
    private WritableArray baseWritableArray;

    static {
        b.a("a718031870c724fe569efd1572941fe0");
    }

    public WritableArrayWrapper(WritableArray baseWritableArray) {
        super(baseWritableArray);
        this.baseWritableArray = baseWritableArray;
    }

    @Override
    WritableArray getBaseValue() {
        return this.baseWritableArray;
    }

    /**
     * Updates the inherited field and then this one; leaving either out would let reads and writes
     * reach different arrays.
     */
    WritableArrayWrapper setBaseValue(WritableArray baseWritableArray) {
        super.setBaseValue(baseWritableArray);
        this.baseWritableArray = baseWritableArray;
        return this;
    }

    @Override
    public WritableArrayWrapper clone() {
        // The cast holds because Object.clone keeps the runtime class; the copy shares the same
        // underlying array.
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
        // Any other implementation, including a read-only ReadableArrayWrapper, is ignored without
        // an error and nothing is pushed.
        if (array instanceof WritableArrayWrapper) {
            baseWritableArray.pushArray(((WritableArrayWrapper) array).getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushMap(IModuleMethodArgumentMap map) {
        // As with pushArray, only a writable map wrapper is pushed; any other map is skipped
        // without an error.
        if (map instanceof WritableMapWrapper) {
            baseWritableArray.pushMap(((WritableMapWrapper) map).getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushCollection(Collection<?> collection) {
        // A null collection pushes nothing. Otherwise the whole collection, even an empty one,
        // becomes one nested element, e.g. pushing [1, 2] onto [] gives [[1, 2]]. A conversion
        // error pushes nothing.
        if (collection != null) {
            try {
                baseWritableArray.pushArray(ConversionUtil.jsonToReact(new JSONArray(collection)));
            } catch (JSONException e) {

            }
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray copyFrom(Collection<?> collection) {
        // Replaces the wrapped array instead of appending: for example, copyFrom([1, 2]) on a
        // wrapper holding [3] leaves it holding [1, 2]. A null or empty collection, or a
        // conversion error, keeps the current array.
        if (collection != null && collection.size() > 0) {
            try {
                WritableArray writableArray = ConversionUtil.jsonToReact(new JSONArray(collection));
                setBaseValue(writableArray);
            } catch (JSONException e) {

            }
        }
        return this;
    }
}
