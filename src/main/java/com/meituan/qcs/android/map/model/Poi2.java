/*
 * Named map point carrying an arbitrary payload, which is read back through ObjectGetter's generic
 * get() with the type chosen by the caller.
 */
package com.meituan.qcs.android.map.model;

import com.meituan.qcs.android.map.interfaces.ObjectGetter;

public class Poi2 implements ObjectGetter {
    String name;
    LatLng position;
    Object data;

    static {
        com.meituan.android.paladin.b.a("d7d3da7daca5083d446cd9d6d7903f3c");
    }

    public Poi2(String name, LatLng position, Object data) {
        this.name = name;
        this.position = position;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get() {
        return (T) data;
    }

    @Override
    public String toString() {
        return "Poi[" +
                "name:" + name +
                ",position:" + position +
                ']';
    }
}
