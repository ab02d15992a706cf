/*
 * Wraps a HashMap from string keys to arbitrary objects, and get casts to the caller's type
 * unchecked. Putting an existing key replaces its value, and a missing key reads as null.
 */
package com.meituan.passport.base.argument;

import java.util.HashMap;
import java.util.Map;

public class ArgumentMap {

    static {
        com.meituan.android.paladin.b.a("97d32ca4c654b79da913a8cb3e8c7715");
    }

    private Map<String, Object> map = new HashMap<>();

    public void put(String key, Object value){
        map.put(key, value);
    }

    public <T> T get(String key){
        return (T) map.get(key);
    }

    public void remove(String key){
        map.remove(key);
    }
}
