/*
 * Supplies CollectionCloner with LinkedHashSet instances: a shallow clone sharing the source's
 * element references, and an empty set.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

import java.util.LinkedHashSet;

public class LinkedHashSetCloner extends CollectionCloner<LinkedHashSet> {
    static {
        PaladinResources.record("92785e40e55dd8306f4998b906b95921");
    }

    @Override
    protected LinkedHashSet getShallowCloneInstance(@NonNull LinkedHashSet linkedHashSet) {
        LinkedHashSet linkedHashSetClone = (LinkedHashSet) linkedHashSet.clone();
        return linkedHashSetClone;
    }

    @Override
    protected LinkedHashSet getNewInstance(@NonNull LinkedHashSet linkedHashSet) {
        // The new set keeps insertion order, so elements added as a, b, c iterate as a, b, c.
        return new LinkedHashSet();
    }
}
