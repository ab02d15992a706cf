/*
 * Declares a positional container for module method arguments. Typed getters read an element by
 * index, and getType reports what kind of element sits there. The push methods return an array, so
 * calls can be chained. copyFrom and pushCollection bring in the contents of a Java Collection.
 */
package com.meituan.doraemon.modules.basic;

import java.util.Collection;

public interface IModuleMethodArgumentArray {

    /**
     * 数组中元素个数
     */
    int size();

    boolean isNull(int position);

    boolean getBoolean(int position);

    double getDouble(int position);

    int getInt(int position);

    String getString(int position);

    IModuleMethodArgumentArray getArray(int position);

    IModuleMethodArgumentMap getMap(int position);

    IModuleMethodArgumentArray pushNull();

    IModuleMethodArgumentArray pushBoolean(boolean value);

    IModuleMethodArgumentArray pushDouble(double value);

    IModuleMethodArgumentArray pushInt(int value);

    IModuleMethodArgumentArray pushString(String value);

    IModuleMethodArgumentArray pushArray(IModuleMethodArgumentArray array);

    IModuleMethodArgumentArray pushMap(IModuleMethodArgumentMap map);

    IModuleMethodArgumentArray pushCollection(Collection<?> list);

    IModuleMethodArgumentArray copyFrom(Collection<?> list);

    ModuleArgumentType getType(int position);

}
