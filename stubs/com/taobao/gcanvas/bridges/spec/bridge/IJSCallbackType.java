package com.taobao.gcanvas.bridges.spec.bridge;

/** Stand-in for the GCanvas SDK's bridge value kinds (vendor library, not served). */
public enum IJSCallbackType {
    Null, Boolean, Number, String, Array, Map
}
