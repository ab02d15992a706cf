/*
 * Binds a request map and callback into a Func2 of request and response codes; each call forwards
 * to ErrorTransformer.reportResult, which stores both codes in the map and invokes the callback.
 */
package com.meituan.epassport.libcore.modules.base;

import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func2;

final class MapCallbackFunc implements Func2<String, String, Void> {

    private final Map map;
    private final Action1 callback;

    private MapCallbackFunc(Map map, Action1 callback) {
        this.map = map;
        this.callback = callback;
    }

    public static Func2 create(Map map, Action1 callback) {
        return new MapCallbackFunc(map, callback);
    }

    @Override
    public Void call(String requestCode, String responseCode) {
        return ErrorTransformer.reportResult(map, callback, requestCode, responseCode);
    }

}
