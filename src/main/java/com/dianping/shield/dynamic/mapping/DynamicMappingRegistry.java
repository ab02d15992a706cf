package com.dianping.shield.dynamic.mapping;

import com.dianping.shield.dynamic.objects.DynamicModuleView;
import com.dianping.shield.dynamic.utils.DMConstant;

import java.util.HashMap;

/**
 * The object factories of every view type that an engine's mapping has registered (an engine's
 * mapping fills it once, when it is first used); a cell looks its type's factory up here.
 */
public final class DynamicMappingRegistry {

    public static final HashMap<DMConstant.DynamicModuleViewType, DynamicMapping.DynamicObjectFactory> viewObjectFactories = new HashMap<>();

    /**
     * The painter of each view type (the view that shows a view item's computed input), as the
     * engine's mapping registers it; a wrapper view makes one of its item's type to paint it.
     */
    public static final HashMap<DMConstant.DynamicModuleViewType, Class<? extends DynamicModuleView>> moduleViews = new HashMap<>();

    private DynamicMappingRegistry() {
    }
}
