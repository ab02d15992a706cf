/*
 * Wraps one mutable value of type T, which starts as null with the no-argument constructor.
 * getValue and setValue read and replace it with no synchronization.
 */
package com.sankuai.xm.base.tinyorm;

/*
 * Generic single value holder class
 *
 *
 * 存储值类
 */
public class ValueHolder<T> {
    private T value;

    static {
        com.meituan.android.paladin.b.a("f3dd9edf0023529cca1086a97f4762eb");
    }

    public ValueHolder() {
        this.value = null;
    }

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
