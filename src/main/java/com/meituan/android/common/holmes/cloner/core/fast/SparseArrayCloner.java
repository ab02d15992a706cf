/*
 * Deep-copies an android.util.SparseArray: int keys are copied as they are and every value is
 * deep-cloned into a new array sized to the source.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

public class SparseArrayCloner implements IFastCloner {
    static {
        PaladinResources.record("94bb2e3f27a8131d353b331ee64478ec");
    }

    @Override
    public Object clone(@NonNull Object object, @NonNull IDeepCloner cloner, @NonNull Map<Object, Object> cloneMap) throws IllegalAccessException, InstantiationException {
        SparseArray originMap = ((SparseArray) object).clone();
        // Sized to the entry count; an empty source yields size 0 and the loop below never runs.
        SparseArray cloneMap2 = new SparseArray(originMap.size());

        for (int i = 0; i < originMap.size(); i++) {
            int key = originMap.keyAt(i);
            // get(key) cannot miss here, since key came from keyAt on the same copy.
            Object cloneObject = cloner.deepClone(originMap.get(key), cloneMap);
            cloneMap2.put(key, cloneObject);
        }
        return cloneMap2;
    }
}
