/*
 * Supplies CollectionCloner with support-library ArraySet instances, usable on any API level: a
 * shallow copy from the copy constructor and an empty set presized to the source.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;

import com.meituan.android.paladin.PaladinResources;

public class ArraySetSupportV4Cloner extends CollectionCloner<ArraySet> {
    static {
        PaladinResources.record("ff9337bfb96fc1facdab08d5105661b8");
    }

    @Override
    protected ArraySet getShallowCloneInstance(@NonNull ArraySet arraySet) {
        ArraySet arraySetClone = new ArraySet(arraySet);
        return arraySetClone;
    }

    @Override
    protected ArraySet getNewInstance(@NonNull ArraySet arraySet) {
        return new ArraySet(arraySet.size());
    }
}
