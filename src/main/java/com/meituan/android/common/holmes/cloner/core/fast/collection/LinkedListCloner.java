/*
 * Supplies CollectionCloner with LinkedList instances: a shallow clone with new nodes holding the
 * same element references, and an empty list.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

import java.util.LinkedList;

public class LinkedListCloner extends CollectionCloner<LinkedList> {
    static {
        PaladinResources.record("ac51c0d961627a3976ba920eaba45379");
    }

    @Override
    protected LinkedList getShallowCloneInstance(@NonNull LinkedList linkedList) {
        LinkedList linkedListClone = (LinkedList) linkedList.clone();
        return linkedListClone;
    }

    @Override
    protected LinkedList getNewInstance(@NonNull LinkedList linkedList) {
        // LinkedList takes no capacity argument, so the source size is not used.
        return new LinkedList();
    }
}
