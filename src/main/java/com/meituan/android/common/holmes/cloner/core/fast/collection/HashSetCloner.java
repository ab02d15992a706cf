/*
 * Supplies CollectionCloner with HashSet instances: a shallow clone sharing element references,
 * and an empty set.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

import java.util.HashSet;

public class HashSetCloner extends CollectionCloner<HashSet> {
    static {
        PaladinResources.record("da74dc68ea93543218c19cf173d38b4a");
    }

    @Override
    protected HashSet getShallowCloneInstance(@NonNull HashSet hashSet) {
        HashSet hashSetClone = (HashSet) hashSet.clone();
        return hashSetClone;
    }

    @Override
    protected HashSet getNewInstance(@NonNull HashSet hashSet) {
        // Built with default capacity, not sized to the source, so large sets rehash as they fill.
        return new HashSet();
    }
}
