/*
 * Mutable box that holds one value of any type and is null until set.
 */
package com.sankuai.xm.file.proxy;

import com.meituan.android.paladin.b;

public class ValueHolder<T> {
    static {
        b.a("a5dd267217e13a735014d18c1e4419f3");
    }

    private T value = null;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
