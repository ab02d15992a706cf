/*
 * Supplies CollectionCloner with android.util.ArraySet instances: a shallow copy built by the copy
 * constructor and an empty set with capacity equal to the source size.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.util.ArraySet;

import com.meituan.android.paladin.PaladinResources;

// API 23+
@TargetApi(23)
public class ArraySetCloner extends CollectionCloner<ArraySet> {
    static {
        PaladinResources.record("bcbbc77655d14c6857fe45557ef8421c");
    }

    @Override
    protected ArraySet getShallowCloneInstance(@NonNull ArraySet arraySet) {
        // The copy shares its element references with the source.
        ArraySet arraySetClone = new ArraySet(arraySet);
        return arraySetClone;
    }

    @Override
    protected ArraySet getNewInstance(@NonNull ArraySet arraySet) {
        return new ArraySet(arraySet.size());
    }
}
