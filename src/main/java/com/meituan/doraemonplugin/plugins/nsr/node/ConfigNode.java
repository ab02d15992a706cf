/*
 * Groups a numeric type, a name, a count and a React Native ReadableMap of parameters into one
 * node; the constructor copies each argument straight into its public field.
 */
package com.meituan.doraemonplugin.plugins.nsr.node;

import com.facebook.react.bridge.ReadableMap;

public class ConfigNode implements NsrNode {
    public int type;
    public String name;
    public int count;
    public ReadableMap params;

    static {
        com.meituan.android.paladin.PaladinResources.record("58ecd4b08d173ca94c0392b64c49116e");
    }

    public ConfigNode(int type, String name, int count, ReadableMap readableMap) {
        this.type = type;
        this.name = name;
        this.count = count;
        this.params = readableMap;
    }
}
