package com.meituan.android.common.holmes.cloner.core;

import java.util.Map;

/**
 * Deep-clones one object; cloneMap holds what is cloned already (original to clone), so shared and
 * cyclic references stay shared in the copy.
 */
public interface IDeepCloner {

    Object deepClone(Object object, Map<Object, Object> cloneMap);
}
