/*
 * Names the kinds of value a module argument can hold.
 */
package com.meituan.doraemon.modules.basic;

public enum ModuleArgumentType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
