/*
 * Adapts an org.json JSONArray to the module argument array interface, so module code reads and
 * writes arguments without handling JSONException. Getters turn any JSONException, including one
 * for an out-of-range index, into an unchecked ClassCastException. getArray and getMap wrap nested
 * values in new wrappers over the same nested objects, and getType classifies an element by its
 * runtime class. Push methods append to the wrapped array and return this for chaining, and
 * JSONObjectWrapper.getType reuses the static isBoolean, isInteger and isDouble tests.
 */
package com.meituan.doraemon.modules.basic;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONArray型数据的包装类
 */
class JSONArrayWrapper implements IModuleMethodArgumentArray {
    /**
     * Not final because copyFrom swaps in a new JSONArray; any reference taken earlier through
     * getBaseValue keeps pointing at the old one.
     */
    private JSONArray jsonArray;

    static {
        b.a("67fd78180614c6ef9665e671c9b75ad0");
    }

    JSONArrayWrapper(@NonNull JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    /**
     * Package-private so pushArray can store the raw JSONArray of another wrapper rather than the
     * wrapper object itself.
     */
    JSONArray getBaseValue() {
        return jsonArray;
    }

    @Override
    public int size() {
        return jsonArray.length();
    }

    @Override
    public boolean isNull(int position) {
        // Unlike the getters, this does not throw for an index outside the array; such a slot is
        // reported as null, just like an empty slot or JSONObject.NULL.
        return jsonArray.isNull(position);
    }

    @Override
    public boolean getBoolean(int position) {
        try {
            // A missing, empty or non-boolean element raises JSONException, which becomes a
            // ClassCastException; that exception is unchecked, so the interface methods need no
            // throws clause.
            return jsonArray.getBoolean(position);
        } catch (JSONException e) {
            throw new ClassCastException("Postion " + position + "is not Boolean");
        }
    }

    @Override
    public double getDouble(int position) {
        try {
            return jsonArray.getDouble(position);
        } catch (JSONException e) {
            throw new ClassCastException("Postion " + position + "is not Double");
        }
    }

    @Override
    public int getInt(int position) {
        try {
            return jsonArray.getInt(position);
        } catch (JSONException e) {
            throw new ClassCastException("Postion " + position + "is not Int");
        }
    }

    @Override
    public String getString(int position) {
        try {
            return jsonArray.getString(position);
        } catch (JSONException e) {
            throw new ClassCastException("Postion " + position + "is not String");
        }
    }

    @Override
    public IModuleMethodArgumentArray getArray(int position) {
        try {
            JSONArray array = jsonArray.getJSONArray(position);
            if (array != null) {
                return new JSONArrayWrapper(array);
            }
            return null;
        } catch (JSONException e) {
            throw new ClassCastException("Postion " + position + "is not JSONArray");
        }
    }

    @Override
    public IModuleMethodArgumentMap getMap(int position) {
        try {
            JSONObject object = jsonArray.getJSONObject(position);
            if (object != null) {
                return new JSONObjectWrapper(object);
            }
            return null;
        } catch (JSONException e) {
            throw new ClassCastException("Postion " + position + "is not JSONObject");
        }
    }

    /**
     * Only a boxed Double or Integer counts here. getType also accepts a Long; any other Number
     * type falls through to the final String case in getType.
     */
    static boolean isDouble(Object object) {
        if (object instanceof Double) {
            return true;
        }
        return false;
    }

    static boolean isInteger(Object object) {
        if (object instanceof Integer) {
            return true;
        }
        return false;
    }

    /**
     * Strings "true" and "false" in any letter case also count, so a text element "TRUE" is
     * classified as Boolean by getType; "yes" or "1" are not.
     */
    static boolean isBoolean(Object object) {
        if (object instanceof Boolean) {
            return true;
        } else if (object instanceof String) {
            String value = (String) object;
            if ("true".equalsIgnoreCase(value)) {
                return true;
            }

            if ("false".equalsIgnoreCase(value)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public ModuleArgumentType getType(int position) {
        try {
            Object object = jsonArray.get(position);

            // Boolean is tested first, so boolean-like strings are caught before the final String
            // fallback.
            if (isBoolean(object)) {
                return ModuleArgumentType.Boolean;
            }

            // For example, an element added with pushInt(5) is stored as an Integer and one added
            // with pushDouble(2.5) as a Double, and both are reported as Number.
            if (isInteger(object) || isDouble(object) || object instanceof Long) {
                return ModuleArgumentType.Number;
            }

            if (object instanceof JSONObject) {
                return ModuleArgumentType.Map;
            }

            if (object instanceof JSONArray) {
                return ModuleArgumentType.Array;
            }

            // Reached for the JSONObject.NULL sentinel; a Java null slot never gets here because
            // get() has already thrown for it.
            if (object == null || object == JSONObject.NULL) {
                return ModuleArgumentType.Null;
            }

            return ModuleArgumentType.String;
        } catch (JSONException e) {
            // Within range, get() only throws for a slot that holds null.
            if (position >= 0 && position < jsonArray.length()) {
                return ModuleArgumentType.Null;
            }
            // Outside the array, for example position 5 in an array of size 3, the method returns
            // a Java null rather than a ModuleArgumentType.
            return null;
        }
    }

    @Override
    public IModuleMethodArgumentArray pushNull() {
        // Appends an empty slot; get() on it throws, which getType maps to Null and the typed
        // getters turn into ClassCastException.
        jsonArray.put(null);
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushBoolean(boolean value) {
        jsonArray.put(value);
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushDouble(final double value) {
        try {
            // org.json rejects NaN and infinite values here, for example Double.NaN; that checked
            // exception is rethrown as NumberFormatException naming the value.
            jsonArray.put(value);
            return this;
        } catch (JSONException e) {
            throw new NumberFormatException("Forbidden numeric value: " + value);
        }
    }

    @Override
    public IModuleMethodArgumentArray pushInt(int value) {
        jsonArray.put(value);
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushString(String value) {
        jsonArray.put(value);
        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushArray(IModuleMethodArgumentArray array) {
        // Only another JSONArrayWrapper is nested, as its underlying JSONArray; any other
        // implementation, or null, is stored as an empty slot.
        if (array instanceof JSONArrayWrapper) {
            jsonArray.put(((JSONArrayWrapper) array).getBaseValue());
        } else {
            jsonArray.put(null);
        }

        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushMap(IModuleMethodArgumentMap map) {
        // Same rule for maps: only a JSONObjectWrapper's underlying JSONObject is stored, and
        // anything else becomes an empty slot.
        if (map instanceof JSONObjectWrapper) {
            jsonArray.put(((JSONObjectWrapper) map).getBaseValue());
        } else {
            jsonArray.put(null);
        }

        return this;
    }

    @Override
    public IModuleMethodArgumentArray copyFrom(Collection<?> list) {
        if (list != null) {
            // Replaces the whole wrapped array with one built from the collection and discards the
            // existing elements, so [1] followed by copyFrom([2, 3]) gives [2, 3]; a null
            // collection leaves the array unchanged.
            jsonArray = new JSONArray(list);
        }

        return this;
    }

    @Override
    public IModuleMethodArgumentArray pushCollection(Collection<?> list) {
        if (list != null) {
            // Adds the collection as a single nested array element, not element by element:
            // pushing [1, 2] onto [0] yields [0, [1, 2]], and size grows by one.
            jsonArray.put(new JSONArray(list));
        }
        return this;
    }
}
