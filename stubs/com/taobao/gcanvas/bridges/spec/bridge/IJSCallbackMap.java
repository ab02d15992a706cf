package com.taobao.gcanvas.bridges.spec.bridge;

/** Stand-in for the GCanvas SDK's bridge map (vendor library, not served): the named values a callback carries. */
public interface IJSCallbackMap {
    void putString(String key, String value);

    void putInt(String key, int value);
}
