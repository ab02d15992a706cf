/*
 * Deep-copies a support-library SparseArrayCompat into a new one with identical int keys, each
 * value run through the shared deep cloner.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

public class SparseArrayCompatCloner implements IFastCloner {
    static {
        PaladinResources.record("a19e299c1536a22115bbfb7181fd6b4a");
    }

    @Override
    public Object clone(@NonNull Object object, @NonNull IDeepCloner cloner, @NonNull Map<Object, Object> cloneMap) throws IllegalAccessException, InstantiationException {
        // Works on a shallow copy from clone(); the copy shares its value references with the
        // source.
        SparseArrayCompat originMap = ((SparseArrayCompat) object).clone();
        SparseArrayCompat cloneMap2 = new SparseArrayCompat(originMap.size());

        for (int i = 0; i < originMap.size(); i++) {
            int key = originMap.keyAt(i);
            // cloneMap goes to every deepClone call, so all values in this array use one map.
            Object cloneObject = cloner.deepClone(originMap.get(key), cloneMap);
            cloneMap2.put(key, cloneObject);
        }
        return cloneMap2;
    }
}
