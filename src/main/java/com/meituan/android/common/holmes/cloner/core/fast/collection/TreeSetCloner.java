/*
 * Supplies CollectionCloner with TreeSet instances: a shallow clone and an empty set ordered like
 * the source.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

import java.util.TreeSet;

public class TreeSetCloner extends CollectionCloner<TreeSet> {
    static {
        PaladinResources.record("fb31deee61c81b439500ecd26f3ba19b");
    }

    @Override
    protected TreeSet getShallowCloneInstance(@NonNull TreeSet treeSet) {
        TreeSet treeSetClone = (TreeSet) treeSet.clone();
        return treeSetClone;
    }

    @Override
    protected TreeSet getNewInstance(@NonNull TreeSet treeSet) {
        // Reusing comparator() keeps the source's ordering; a null comparator means natural
        // ordering in both sets.
        return new TreeSet(treeSet.comparator());
    }
}
