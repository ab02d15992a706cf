package com.dianping.shield.dynamic.mapping;

import com.dianping.shield.dynamic.utils.DMConstant;

import java.util.HashMap;

/**
 * The object factories of every view type that an engine's mapping has registered (an engine's
 * mapping fills it once, when it is first used); a cell looks its type's factory up here.
 */
public final class DynamicMappingRegistry {

    public static final HashMap<DMConstant.DynamicModuleViewType, DynamicMapping.DynamicObjectFactory> viewObjectFactories = new HashMap<>();

    private DynamicMappingRegistry() {
    }
}
