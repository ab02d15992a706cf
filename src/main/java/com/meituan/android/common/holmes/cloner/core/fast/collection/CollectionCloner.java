package com.meituan.android.common.holmes.cloner.core.fast.collection;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;

import java.util.Collection;
import java.util.Map;

/**
 * Clones a collection: a new empty one of its kind filled with deep clones of the elements, read
 * from a shallow copy so the source may change meanwhile.
 */
public abstract class CollectionCloner<T extends Collection> implements IFastCloner {

    protected abstract T getShallowCloneInstance(T collection);

    protected abstract T getNewInstance(T collection);

    @Override
    @SuppressWarnings("unchecked")
    public Object clone(Object object, IDeepCloner cloner, Map<Object, Object> cloneMap) {
        T source = getShallowCloneInstance((T) object);
        T copy = getNewInstance(source);
        for (Object element : source) {
            copy.add(cloner.deepClone(element, cloneMap));
        }
        return copy;
    }
}
