/*
 * A mutable single-value box with no synchronization. It holds null until a value is set through
 * the constructor or setValue.
 */
package com.sankuai.xm.base.util;

import com.meituan.android.paladin.PaladinResources;

public class ValueHolder<T> {
    private T value = null;

    static {
        PaladinResources.register("ee28e5df25703275034631829a080e5f");
    }

    public ValueHolder() {
        this.value = null;
    }

    public T getValue() {
        return this.value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public ValueHolder(T value) {
        this.value = value;
    }
}
