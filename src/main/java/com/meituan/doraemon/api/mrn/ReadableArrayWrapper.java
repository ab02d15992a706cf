/*
 * Adapts a React Native bridge ReadableArray to the module-argument array interface, so module
 * code can read array arguments without using bridge types. Every getter forwards to the wrapped
 * array with the same index. Nested arrays and maps are wrapped on the way out, and element types
 * are mapped through ReadableMapWrapper.transformType. Writes are refused: they throw
 * UnsupportedOperationException when the API environment reports debug mode, and otherwise return
 * this unchanged. WritableArrayWrapper extends this class and overrides the writes, reaching the
 * array through getBaseValue and setBaseValue.
 */
package com.meituan.doraemon.api.mrn;

import android.support.annotation.NonNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;

import java.util.Collection;

/**
 * Package-private, so instances are made inside this package, for example by
 * ReadableMapWrapper.getArray and by the nested getArray below.
 */
class ReadableArrayWrapper implements IModuleMethodArgumentArray, Cloneable {
    /**
     * The wrapped array that every read goes through; WritableArrayWrapper replaces it through
     * setBaseValue.
     */
    private ReadableArray baseReadableArray;

    static {
        b.a("9048c6edb9fa791a00849edc882ce01b");
    }

    ReadableArrayWrapper(@NonNull ReadableArray baseReadableArray) {
        super();
        this.baseReadableArray = baseReadableArray;
    }

    ReadableArray getBaseValue() {
        return this.baseReadableArray;
    }

    /**
     * Returns this so calls can chain; WritableArrayWrapper calls it so this field and its own
     * writable reference name the same array.
     */
    ReadableArrayWrapper setBaseValue(ReadableArray baseReadableArray) {
        this.baseReadableArray = baseReadableArray;
        return this;
    }

    @Override
    protected ReadableArrayWrapper clone() {
        ReadableArrayWrapper moduleMethodArgumentArray = null;
        try {
            // Object.clone makes a shallow copy, so the clone wraps the same array as the
            // original. The class implements Cloneable, so this call does not throw, and the copy
            // is returned rather than the initial null.
            moduleMethodArgumentArray = (ReadableArrayWrapper) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return moduleMethodArgumentArray;
    }

    @Override
    public int size() {
        return baseReadableArray.size();
    }

    @Override
    public boolean isNull(int index) {
        return baseReadableArray.isNull(index);
    }

    @Override
    public boolean getBoolean(int index) {
        return baseReadableArray.getBoolean(index);
    }

    @Override
    public double getDouble(int index) {
        return baseReadableArray.getDouble(index);
    }

    @Override
    public int getInt(int index) {
        return baseReadableArray.getInt(index);
    }

    @Override
    public String getString(int index) {
        return baseReadableArray.getString(index);
    }

    @Override
    public IModuleMethodArgumentArray getArray(int index) {
        ReadableArray array = baseReadableArray.getArray(index);
        // A null element comes back as null rather than as a wrapper around null; otherwise each
        // call makes a new wrapper around the same nested array.
        return array == null ? null : new ReadableArrayWrapper(array);
    }

    @Override
    public IModuleMethodArgumentMap getMap(int index) {
        ReadableMap map = baseReadableArray.getMap(index);
        return map == null ? null : new ReadableMapWrapper(map);
    }

    @Override
    public ModuleArgumentType getType(int index) {
        // Uses the map wrapper's mapping so that arrays and maps report element types the same
        // way.
        return ReadableMapWrapper.transformType(baseReadableArray.getType(index));
    }

    @Override
    public IModuleMethodArgumentArray pushNull() {
        // Debug builds fail loudly here, while other builds drop the value and return this so call
        // chains keep going; every other push method and copyFrom follows the same rule.
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushBoolean(boolean value) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushDouble(double value) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushInt(int value) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushString(String value) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushArray(IModuleMethodArgumentArray array) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushMap(IModuleMethodArgumentMap map) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushCollection(Collection<?> collection) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray copyFrom(Collection<?> collection) {
        if (APIEnviroment.getInstance().isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }
}
