/*
 * Copies an android.util.SparseBooleanArray key by key into a new array of the same size; the
 * values are primitive booleans, so none go through the deep cloner.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

public class SparseBooleanArrayCloner implements IFastCloner {
    static {
        PaladinResources.record("7ccc24082e9a125fce7e2bb44ae77618");
    }

    @Override
    public Object clone(@NonNull Object object, @NonNull IDeepCloner cloner, @NonNull Map<Object, Object> cloneMap) throws IllegalAccessException, InstantiationException {
        SparseBooleanArray originMap = ((SparseBooleanArray) object).clone();
        SparseBooleanArray cloneMap2 = new SparseBooleanArray(originMap.size());

        for (int i = 0; i < originMap.size(); i++) {
            int key = originMap.keyAt(i);
            // get(key) falls back to false only for absent keys; every key here came from keyAt,
            // so the stored value is read.
            boolean value = originMap.get(key);
            cloneMap2.put(key, value);
        }
        return cloneMap2;
    }
}
