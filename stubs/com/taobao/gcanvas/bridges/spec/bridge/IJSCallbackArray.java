package com.taobao.gcanvas.bridges.spec.bridge;

/** Stand-in for the GCanvas SDK's bridge array (vendor library, not served): a list a callback carries. */
public interface IJSCallbackArray {
    int size();

    boolean isNull(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    IJSCallbackArray getArray(int index);

    IJSCallbackMap getMap(int index);

    IJSCallbackType getType(int index);

    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushArray(IJSCallbackArray array);

    void pushMap(IJSCallbackMap map);
}
