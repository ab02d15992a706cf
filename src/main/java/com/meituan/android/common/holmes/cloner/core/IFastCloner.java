package com.meituan.android.common.holmes.cloner.core;

import java.util.Map;

/**
 * Clones one container type by hand, handing each element it holds back to the deep cloner.
 */
public interface IFastCloner {

    Object clone(Object object, IDeepCloner cloner, Map<Object, Object> cloneMap)
            throws IllegalAccessException, InstantiationException;
}
