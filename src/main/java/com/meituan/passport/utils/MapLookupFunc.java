/*
 * A Func2 bound to one map. It casts both arguments to String and passes them, with the map, to
 * WarningClickListeners.access$4400, returning that call's result.
 */
package com.meituan.passport.utils;

import java.util.Map;

import rx.functions.Func2;

final class MapLookupFunc implements Func2 {

    private final Map map;

    private MapLookupFunc(Map map) {
        this.map = map;
    }

    public static Func2 create(Map map) {
        return new MapLookupFunc(map);
    }

    @Override
    public Object call(Object key, Object type) {
        return WarningClickListeners.access$4400(map, (String) key, (String) type);
    }
}
