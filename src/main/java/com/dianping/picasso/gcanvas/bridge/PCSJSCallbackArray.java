/*
 * Callback array for the canvas bridge, built on org.json's JSONArray. Reads use the opt* methods,
 * so a missing index gives a default instead of throwing: false, NaN, 0 or "". getArray and getMap
 * cast the stored element, so another stored type throws ClassCastException. getType maps Java
 * boxes to callback types and returns null for anything else, such as a Long.
 */
package com.dianping.picasso.gcanvas.bridge;

import com.meituan.android.paladin.PaladinResources;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackArray;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackMap;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackType;

import org.json.JSONArray;
import org.json.JSONException;

public class PCSJSCallbackArray extends JSONArray implements IJSCallbackArray {
    static {
        PaladinResources.register("ee0f4fdba4936d70d6f92c2a40c7d7b3");
    }

    @Override
    public int size() {
        return this.length();
    }

    @Override
    public boolean isNull(int index) {
        // opt returns null both for an index out of range and for a stored null, so both count as
        // null.
        return this.opt(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return this.optBoolean(index, false);
    }

    @Override
    public double getDouble(int index) {
        return this.optDouble(index);
    }

    @Override
    public int getInt(int index) {
        return this.optInt(index);
    }

    @Override
    public String getString(int index) {
        return this.optString(index);
    }

    @Override
    public IJSCallbackArray getArray(int index) {
        return (IJSCallbackArray) this.opt(index);
    }

    @Override
    public IJSCallbackMap getMap(int index) {
        return (IJSCallbackMap) this.opt(index);
    }

    @Override
    public IJSCallbackType getType(int index) {
        Object o = this.opt(index);
        if (o == null) {
            return IJSCallbackType.Null;
        } else if (o instanceof Boolean) {
            return IJSCallbackType.Boolean;
        } else if (o instanceof Double || o instanceof Float || o instanceof Integer) {
            return IJSCallbackType.Number;
        } else if (o instanceof String) {
            return IJSCallbackType.String;
        } else if (o instanceof IJSCallbackArray) {
            return IJSCallbackType.Array;
        } else if (o instanceof IJSCallbackMap) {
            return IJSCallbackType.Map;
        } else {
            return null;
        }
    }

    @Override
    public void pushNull() {
        this.put(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        this.put(value);
    }

    @Override
    public void pushDouble(double value) {
        try {
            // JSONArray rejects NaN and infinite doubles with JSONException. The exception is
            // swallowed, so such a value is simply not added.
            this.put(value);
        } catch (JSONException e) {
        }
    }

    @Override
    public void pushInt(int value) {
        this.put(value);
    }

    @Override
    public void pushString(String value) {
        this.put(value);
    }

    @Override
    public void pushArray(IJSCallbackArray array) {
        this.put(array);
    }

    @Override
    public void pushMap(IJSCallbackMap map) {
        this.put(map);
    }
}
