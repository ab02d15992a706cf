/*
 * Presents a wrapped read-only array through IModuleMethodArgumentArray. Each getter delegates to
 * the wrapped value by index. Nested arrays and maps come back as new wrappers, so a caller can
 * walk a whole argument tree through the module interfaces alone. Type queries reuse
 * ReadableMapWrapper.transformType. Every push and copy method is a write this wrapper refuses:
 * debug builds throw, and other builds do nothing and return this.
 */
package com.meituan.doraemon.modules.mrn;

import android.support.annotation.NonNull;

import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.ag;
import com.facebook.react.bridge.ah;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.debug.MCDebug;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;

import java.util.Collection;

class ReadableArrayWrapper implements IModuleMethodArgumentArray, Cloneable {

    /**
     * Not copied: setBaseValue swaps it, and clones share it.
     */
    private ag baseReadableArray;

    static {
        b.a("bb8719cab5f97e6b7970e6220b6d6147");
    }

    ReadableArrayWrapper(@NonNull ag baseReadableArray) {
        this.baseReadableArray = baseReadableArray;
    }

    ag getBaseValue() {
        return baseReadableArray;
    }

    /**
     * Returns this, so one wrapper can be pointed at another array in a single chained call.
     */
    ReadableArrayWrapper setBaseValue(ag baseReadableArray) {
        this.baseReadableArray = baseReadableArray;
        return this;
    }

    @Override
    protected ReadableArrayWrapper clone() {
        try {
            return (ReadableArrayWrapper) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }

    }

    @Override
    public int size() {
        // size and every getter read the current wrapped value, so after setBaseValue later reads
        // see the new array.
        return baseReadableArray.a();
    }

    @Override
    public boolean isNull(int index) {
        return baseReadableArray.a(index);
    }

    @Override
    public boolean getBoolean(int index) {
        return baseReadableArray.f(index);
    }

    @Override
    public double getDouble(int index) {
        return baseReadableArray.b(index);
    }

    @Override
    public int getInt(int index) {
        return baseReadableArray.c(index);
    }

    @Override
    public String getString(int index) {
        return baseReadableArray.d(index);
    }

    @Override
    public IModuleMethodArgumentArray getArray(int index) {
        ag baseReadableArray = this.baseReadableArray.j(index);
        // A null nested array gives null rather than a wrapper around null, so callers must test
        // the result before using it.
        if (baseReadableArray != null) {
            return new ReadableArrayWrapper(baseReadableArray);
        }
        return null;
    }

    @Override
    public IModuleMethodArgumentMap getMap(int index) {
        ah baseReadableMap = baseReadableArray.i(index);
        if (baseReadableMap != null) {
            return new ReadableMapWrapper(baseReadableMap);
        }
        return null;
    }

    @Override
    public ModuleArgumentType getType(int index) {
        ReadableType baseValue = baseReadableArray.h(index);
        // Each element type maps one to one onto ModuleArgumentType. An unrecognised type is
        // logged and, outside debug builds, yields null.
        return ReadableMapWrapper.transformType(baseValue);
    }

    @Override
    public IModuleMethodArgumentArray pushNull() {
        // Debug builds fail loudly on the write. Release builds ignore the value and return this,
        // so chained calls continue with the array unchanged.
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushBoolean(boolean value) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushDouble(double value) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushInt(int value) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushString(String value) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushArray(IModuleMethodArgumentArray array) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushMap(IModuleMethodArgumentMap map) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushCollection(Collection<?> collection) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentArray copyFrom(Collection<?> collection) {
        if (MCDebug.isDebug()) {
            throw new UnsupportedOperationException("ReadableArray don't support write ！！！");
        }
        return this;
    }
}
