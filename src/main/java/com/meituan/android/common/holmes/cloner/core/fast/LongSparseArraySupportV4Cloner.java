/*
 * Deep-copies a support-library LongSparseArray, which needs no API-level check, into a new array
 * with the same long keys and deep-cloned values.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

public class LongSparseArraySupportV4Cloner implements IFastCloner {
    static {
        PaladinResources.record("2fc00f6db8887830f63e56b6375e89a1");
    }

    @Override
    public Object clone(@NonNull Object object, @NonNull IDeepCloner cloner, @NonNull Map<Object, Object> cloneMap) throws IllegalAccessException, InstantiationException {
        LongSparseArray originMap = ((LongSparseArray) object).clone();
        LongSparseArray cloneMap2 = new LongSparseArray(originMap.size());

        // Indices follow ascending key order, so keys {5, 9} become put(5) at i = 0 and put(9) at
        // i = 1.
        for (int i = 0; i < originMap.size(); i++) {
            long key = originMap.keyAt(i);
            // Each value is copied through the deep cloner with the shared cloneMap.
            Object cloneObject = cloner.deepClone(originMap.get(key), cloneMap);
            cloneMap2.put(key, cloneObject);
        }
        return cloneMap2;
    }
}
