/*
 * Base model for one dialog row. It holds a key/value pair, a weak reference to the node it
 * describes, flags, and a view type that each subclass sets in initType.
 */
package com.meituan.android.uitool.biz.attr.dialog.mode;

import android.util.Pair;

import com.meituan.android.uitool.helper.mode.ViewNode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * 属性Dialog 中Item基类
 */
public abstract class PxeBaseAttr<K, V> {

    @Retention(RetentionPolicy.SOURCE)
    public @interface AttrType {}

    private int type = 0;
    private int flags = 0;
    /**
     * A weak reference, so a row left in the adapter does not keep the node alive.
     */
    private WeakReference<ViewNode> anchorRef;
    private Pair<K, V> pair;

    public PxeBaseAttr(Pair<K, V> pair, ViewNode anchorRef, @AttrType int flags) {
        this.pair = pair;
        this.anchorRef = new WeakReference<>(anchorRef);
        this.flags = flags;
        // initType runs from this constructor before subclass field initializers, so overrides
        // must not rely on their own fields.
        initType();
    }

    public PxeBaseAttr(K key, ViewNode anchorRef) {
        // Key-only rows get a null value and flags 0.
        this(key, null, anchorRef, 0);
    }

    public PxeBaseAttr(K key, V value, ViewNode anchorRef) {
        this(key, value, anchorRef, 0);
    }

    public PxeBaseAttr(K key, V value, ViewNode anchorRef, @AttrType int flags) {
        this(new Pair<>(key, value), anchorRef, flags);
    }

    public K getKey() {
        if (pair != null) {
            return pair.first;
        }
        return null;
    }

    public V getValue() {
        if (pair != null) {
            return pair.second;
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    abstract void initType();
}
