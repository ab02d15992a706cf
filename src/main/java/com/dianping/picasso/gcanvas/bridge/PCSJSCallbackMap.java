package com.dianping.picasso.gcanvas.bridge;

import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackMap;

import java.util.HashMap;

/**
 * The named values of a canvas answer; PCSGcanvasModuleImpl hands its string and int values to
 * the script's callback.
 */
public class PCSJSCallbackMap extends HashMap<Object, Object> implements IJSCallbackMap {

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }
}
