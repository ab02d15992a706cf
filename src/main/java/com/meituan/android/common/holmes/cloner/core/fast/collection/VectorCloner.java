/*
 * Supplies CollectionCloner with Vector instances: a shallow clone sharing element references, and
 * an empty vector.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

import java.util.Vector;

public class VectorCloner extends CollectionCloner<Vector> {
    static {
        PaladinResources.record("210f99c5538c6413dff681bf11212913");
    }

    @Override
    protected Vector getShallowCloneInstance(@NonNull Vector vector) {
        Vector vectorClone = (Vector) vector.clone();
        return vectorClone;
    }

    @Override
    protected Vector getNewInstance(@NonNull Vector vector) {
        // Capacity is preset to the source size; a size of 0 is allowed and gives capacity 0.
        return new Vector(vector.size());
    }
}
