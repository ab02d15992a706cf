package com.taobao.gcanvas.bridges.spec.bridge;

/** Stand-in for the GCanvas SDK's bridge data factory (vendor library, not served). */
public interface IJSCallbackDataFactory {
    IJSCallbackArray createJSCallbackArray();

    IJSCallbackMap createJSCallbackMap();
}
