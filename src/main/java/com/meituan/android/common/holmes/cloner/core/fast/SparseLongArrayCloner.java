/*
 * Copies an android.util.SparseLongArray into a new array of the same size, keeping each int key
 * and primitive long value without the deep cloner.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.util.SparseLongArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

// API 18+
public class SparseLongArrayCloner implements IFastCloner {
    static {
        PaladinResources.record("40e30533685e6f939a7f2bfc4ca0ec6a");
    }

    @TargetApi(18)
    @Override
    public Object clone(@NonNull Object object, @NonNull IDeepCloner cloner, @NonNull Map<Object, Object> cloneMap) throws IllegalAccessException, InstantiationException {
        SparseLongArray originMap = ((SparseLongArray) object).clone();
        SparseLongArray cloneMap2 = new SparseLongArray(originMap.size());

        for (int i = 0; i < originMap.size(); i++) {
            int key = originMap.keyAt(i);
            // The value is a primitive long, copied by value.
            long value = originMap.get(key);
            cloneMap2.put(key, value);
        }
        return cloneMap2;
    }
}
