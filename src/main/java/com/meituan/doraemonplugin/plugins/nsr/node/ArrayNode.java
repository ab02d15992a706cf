/*
 * Pairs an integer id with a React Native ReadableArray of values; the constructor stores both in
 * public fields as given.
 */
package com.meituan.doraemonplugin.plugins.nsr.node;

import com.facebook.react.bridge.ReadableArray;

public class ArrayNode implements NsrNode {
    public int id;
    public ReadableArray values;

    static {
        com.meituan.android.paladin.PaladinResources.record("8755c9f86067be0aaa9e5b784db64a4e");
    }

    public ArrayNode(int id, ReadableArray readableArray) {
        this.id = id;
        this.values = readableArray;
    }
}
