/*
 * Pairs a list of path nodes with a map from string keys to integer lists; the constructor starts
 * both empty, so callers can add entries without null checks.
 */
package com.meituan.doraemonplugin.plugins.preload;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动线树的记录集
 */
@Keep
public class MCPreLoadPathRecordIndex {

    public List<MCPreLoadPathNode> record;
    public Map<String, List<Integer>> index;

    static {
        com.meituan.android.paladin.PaladinResources.record("4f0a77e3987884952e4bc40fc3d040a0");
    }

    public MCPreLoadPathRecordIndex() {
        record = new ArrayList<>();
        index = new HashMap<>();
    }
}
