/*
 * Returns a wrapped object as whatever type the caller asks for. A wrong choice fails at the
 * caller's cast.
 */
package com.meituan.qcs.android.map.interfaces;

public interface ObjectGetter {
    <T> T get();
}
