/*
 * Supplies the two ArrayList instances CollectionCloner asks for: a shallow copy and an empty
 * list.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

public class ArrayListCloner extends CollectionCloner<ArrayList> {
    static {
        PaladinResources.record("c4f23dacb93d8ec9f240f3ee0004cf3c");
    }

    @Override
    protected ArrayList getShallowCloneInstance(@NonNull ArrayList arrayList) {
        // ArrayList.clone() copies the backing array, so the copy holds the same element
        // references.
        ArrayList arrayListClone = (ArrayList) arrayList.clone();
        return arrayListClone;
    }

    @Override
    protected ArrayList getNewInstance(@NonNull ArrayList arrayList) {
        // Presized to the source size.
        return new ArrayList(arrayList.size());
    }
}
