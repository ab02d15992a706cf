/*
 * Declares how callers obtain new argument array and map containers without naming an
 * implementation class.
 */
package com.meituan.doraemon.modules.basic;

public interface IModuleMethodArgumentFactory {
    IModuleMethodArgumentArray createMethodArgumentArrayInstance();

    IModuleMethodArgumentMap createMethodArgumentMapInstance();
}
