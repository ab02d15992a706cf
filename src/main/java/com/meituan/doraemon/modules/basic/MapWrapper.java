/*
 * Adapts a live String-to-Object map to the module argument map interface, reading and writing the
 * map passed in rather than a copy. Getters cast stored values directly, putters write boxed
 * values and return this for chaining, and append merges another MapWrapper's entries or a
 * JSONObject's keys into the same map. toJSONObject and toMap expose the contents for the bridge.
 */
package com.meituan.doraemon.modules.basic;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public final class MapWrapper implements IModuleMethodArgumentMap {
    private Map<String, Object> argMap;

    static {
        b.a("63fbfb556691eaf68cd41d2038f2975f");
    }

    /**
     * Keeps the caller's map as is, so changes through either side are visible to both.
     */
    MapWrapper(@NonNull Map<String, Object> origin) {
        argMap = origin;
    }

    Map<String, Object> getBaseValue() {
        return argMap;
    }

    @Override
    public boolean hasKey(String name) {
        return getBaseValue().containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        if (getBaseValue().containsKey(name)) {
            return getBaseValue().get(name) == null;
        }
        return false;
    }

    @Override
    public boolean getBoolean(String name) {
        // Unboxing cast: a missing key throws NullPointerException and a value of another type
        // throws ClassCastException.
        return (Boolean) getBaseValue().get(name);
    }

    @Override
    public double getDouble(String name) {
        // Needs a stored Double exactly; an Integer value, e.g. 3 rather than 3.0, throws
        // ClassCastException.
        return (Double) getBaseValue().get(name);
    }

    @Override
    public int getInt(String name) {
        // Needs a stored Integer; a missing key or null value throws NullPointerException on
        // unboxing.
        return (Integer) getBaseValue().get(name);
    }

    @Override
    public String getString(String name) {
        return (String) getBaseValue().get(name);
    }

    @Override
    public IModuleMethodArgumentArray getArray(String name) {
        Object value = getBaseValue().get(name);

        // 支持的数组类型暂不包装，直接返回 null
        if (!(value instanceof int[] || value instanceof double[] || value instanceof boolean[] || value instanceof String[] || value instanceof Map[] || value instanceof List)) {
            throw new UnsupportedOperationException("不支持的类型");
        }
        return null;
    }

    @Override
    public IModuleMethodArgumentMap getMap(String name) {
        // A missing or empty nested map gives null; otherwise the new wrapper shares the nested
        // map with this one.
        Map<String, Object> origin = (Map<String, Object>) getBaseValue().get(name);

        if (origin != null && origin.size() > 0) {
            return new MapWrapper(origin);
        }
        return null;
    }

    @Override
    public IModuleMethodArgumentMap putNull(String name) {
        getBaseValue().put(name, null);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putBoolean(String name, boolean value) {
        getBaseValue().put(name, value);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putDouble(String name, double value) {
        getBaseValue().put(name, value);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putInt(String name, int value) {
        getBaseValue().put(name, value);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putString(String name, String value) {
        getBaseValue().put(name, value);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putArray(String name, IModuleMethodArgumentArray origin) {
        getBaseValue().put(name, origin);
        return this;
    }

    @Override
    public IModuleMethodArgumentMap putMap(String name, IModuleMethodArgumentMap origin) {
        // Stores the other wrapper's underlying map, not a copy; any other implementation is
        // ignored without error.
        if (origin instanceof MapWrapper) {
            MapWrapper temp = (MapWrapper) origin;
            getBaseValue().put(name, temp.getBaseValue());
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(IModuleMethodArgumentMap origin) {
        if (origin instanceof MapWrapper) {
            MapWrapper tempMap = (MapWrapper) origin;
            Map<String, Object> temp = tempMap.getBaseValue();

            // Copies entries one by one, so a key present on both sides takes the incoming value.
            if (temp != null && temp.size() > 0) {
                for (Map.Entry<String, Object> entry : temp.entrySet()) {
                    getBaseValue().put(entry.getKey(), entry.getValue());
                }
            }
        }
        return this;
    }

    @Override
    public IModuleMethodArgumentMap append(JSONObject origin) {
        if (origin != null) {
            try {
                Iterator<String> it = origin.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Values keep their JSON types, so a nested object stays a JSONObject instead
                    // of becoming a Map. If get throws, the loop stops and keys already copied
                    // remain.
                    getBaseValue().put(key, origin.get(key));
                }
            } catch (JSONException e) {
                // 忽略解析失败的条目
            }
        }
        return this;
    }

    @Override
    public JSONObject toJSONObject() {
        if (getBaseValue() == null) {
            return null;
        }

        // A new JSONObject is built from the current map on every call.
        JSONObject temp = new JSONObject(getBaseValue());
        return temp;
    }

    @Override
    public Map<String, Object> toMap() {
        // Returns the backing map itself, so callers can change this wrapper's contents through
        // it.
        return getBaseValue();
    }

    @Override
    public ModuleArgumentType getType(String name) {
        return null;
    }

}
