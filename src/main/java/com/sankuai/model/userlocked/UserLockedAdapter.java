/*
 * Apart from a static registration block, it only holds a three-value enum of API kinds.
 */
package com.sankuai.model.userlocked;

import com.meituan.android.paladin.PaladinResources;

public class UserLockedAdapter {
    static {
        PaladinResources.register("");
    }

    public enum ApiType {
        PASSPORT, RPC, GENERAL;
    }
}
