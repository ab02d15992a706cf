/*
 * Abstract presenter holding one value; release drops it, so getValue returns null afterwards.
 */
package com.sankuai.xm.imui.base;

public abstract class ValueHolder<V> implements Presenter {

    protected V value;

    public ValueHolder(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }

    @Override
    public void release() {
        value = null;
    }

}
