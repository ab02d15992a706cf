/*
 * Supplies the bridge's callback containers: each call returns a new, empty PCSJSCallbackArray or
 * PCSJSCallbackMap, so results built by one bridge call never share storage with another.
 */
package com.dianping.picasso.gcanvas.bridge;

import com.meituan.android.paladin.PaladinResources;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackArray;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackDataFactory;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackMap;

public class PCSJSCallbackDataFactory implements IJSCallbackDataFactory {
    public PCSJSCallbackDataFactory() {
    }

    static {
        PaladinResources.register("aa851718a99e5da41abefc66e9cf5361");
    }

    @Override
    public IJSCallbackArray createJSCallbackArray() {
        return new PCSJSCallbackArray();
    }

    @Override
    public IJSCallbackMap createJSCallbackMap() {
        return new PCSJSCallbackMap();
    }
}
