/*
 * Copies an android.util.SparseIntArray into a new array with the same int keys and int values;
 * the values are primitives, so no deep cloning is done.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.support.annotation.NonNull;
import android.util.SparseIntArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

public class SparseIntArrayCloner implements IFastCloner {
    static {
        PaladinResources.record("9f45715fb51ba96a1a9fe9abaaf04b5a");
    }

    @Override
    public Object clone(@NonNull Object object, @NonNull IDeepCloner cloner, @NonNull Map<Object, Object> cloneMap) throws IllegalAccessException, InstantiationException {
        SparseIntArray originMap = ((SparseIntArray) object).clone();
        SparseIntArray cloneMap2 = new SparseIntArray(originMap.size());

        for (int i = 0; i < originMap.size(); i++) {
            int key = originMap.keyAt(i);
            int value = originMap.get(key);
            // Keys arrive in ascending order, so keys {2, 8} with values {10, 40} give put(2, 10)
            // then put(8, 40).
            cloneMap2.put(key, value);
        }
        return cloneMap2;
    }
}
