/*
 * Deep-copies an android.util.LongSparseArray into a new one with the same long keys, each value
 * passed through the shared deep cloner.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.util.LongSparseArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

// API 16+
public class LongSparseArrayCloner implements IFastCloner {
    static {
        PaladinResources.record("6ee991da8458a9fe5c5196a6e22b5849");
    }

    @TargetApi(16)
    @Override
    public Object clone(@NonNull Object object, @NonNull IDeepCloner cloner, @NonNull Map<Object, Object> cloneMap) throws IllegalAccessException, InstantiationException {
        LongSparseArray originMap = ((LongSparseArray) object).clone();
        LongSparseArray cloneMap2 = new LongSparseArray(originMap.size());

        for (int i = 0; i < originMap.size(); i++) {
            long key = originMap.keyAt(i);
            // Passing the same cloneMap on to each call lets every value in this array share one
            // clone map.
            Object cloneObject = cloner.deepClone(originMap.get(key), cloneMap);
            cloneMap2.put(key, cloneObject);
        }
        return cloneMap2;
    }
}
