package com.dianping.jscore;

import com.dianping.jscore.model.Unarchived;
import com.dianping.picassocontroller.debug.JsonBinaryEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;


/**
 * Stand-in for the maker's JS engine SDK (jscore): a value handed between Java and the JS
 * engine: undefined (the no-argument value), null, a boolean, a number, a string, or a JSON
 * object or array, which JSExecutor turns into JS values and back; or a value in the engine's
 * binary form, which bridge modules decode their arguments from.
 */
public class Value {

    private static final Object UNDEFINED = new Object();

    private final Object value;

    public Value() {
        this.value = UNDEFINED;
    }

    public Value(JSONObject object) {
        this.value = object == null ? JSONObject.NULL : object;
    }

    public Value(JSONArray array) {
        this.value = array == null ? JSONObject.NULL : array;
    }

    public Value(String string) {
        this.value = string == null ? JSONObject.NULL : string;
    }

    public Value(boolean b) {
        this.value = b;
    }

    public Value(double number) {
        this.value = number;
    }

    /** The value of a JS value given as JSON text ("undefined" for undefined). */
    public static Value fromJson(String json) {
        if (json == null || "undefined".equals(json)) {
            return new Value();
        }
        try {
            Object parsed = new JSONTokener(json).nextValue();
            if (parsed instanceof Number) {
                return new Value(((Number) parsed).doubleValue());
            }
            return new Value(parsed, true);
        } catch (JSONException e) {
            return new Value(json);
        }
    }

    private Value(Object parsed, boolean ignored) {
        this.value = parsed;
    }

    /** The value as JSON text ("undefined" for undefined). */
    String json() {
        if (value == UNDEFINED) {
            return "undefined";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())) {
            return "null";
        }
        return String.valueOf(value);
    }

    public boolean isUndefined() {
        return value == UNDEFINED;
    }

    /** The string, or the JSON text of any other value (null for null and undefined). */
    public String string() {
        if (value == UNDEFINED || value == JSONObject.NULL) {
            return null;
        }
        return value instanceof String ? (String) value : json();
    }

    /** The number (a boolean as 1 or 0), NaN for anything else. */
    public Double number() {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1d : 0d;
        }
        return Double.NaN;
    }

    /** A value given in the engine's binary form (as JsonBinaryEncoder writes it). */
    public Value(byte[] archive) {
        this.value = archive;
    }

    /** The value in the binary form bridge modules decode their arguments from. */
    public Unarchived getUnarchived() {
        if (value instanceof byte[]) {
            return new Unarchived((byte[]) value);
        }
        return new JsonBinaryEncoder(value == UNDEFINED ? null : value).encode().getUnarchived();
    }

    @Override
    public String toString() {
        return json();
    }
}
