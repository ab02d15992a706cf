/*
 * Adapts a DPObject to PrintDataNode so the receipt formatter can read server results by key.
 * Nested arrays are wrapped element by element into further nodes of the same kind.
 */
package com.dianping.merchant.dish.printer;

import android.text.TextUtils;

import com.dianping.archive.DPObject;

class DPObjectPrintData implements PrintDataNode {

    private DPObject dpObject;

    static {
        com.meituan.android.paladin.b.a("45c436febb3ba293043a3ed7291d65cb");
    }

    public DPObjectPrintData(DPObject dpObject) {
        this.dpObject = dpObject;
    }

    @Override
    public String getString(String key) {
        String value = dpObject.getString(key);
        // Null and empty values both become "", so callers can concatenate without null checks.
        return TextUtils.isEmpty(value) ? "" : value;
    }

    @Override
    public PrintDataNode[] getObjects(String key) {
        DPObject[] dpObjects = dpObject.getArray(key);
        // A missing array yields an empty node array rather than null.
        if (dpObjects == null)
            return new PrintDataNode[0];

        PrintDataNode[] dataNodes = new PrintDataNode[dpObjects.length];
        for (int i = 0, l = dataNodes.length; i < l; ++i) {
            dataNodes[i] = new DPObjectPrintData(dpObjects[i]);
        }
        return dataNodes;
    }

    @Override
    public int getInt(String key) {
        return dpObject.getInt(key);
    }

    @Override
    public double getDouble(String key) {
        return dpObject.getDouble(key);
    }
}
