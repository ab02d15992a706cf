package com.dianping.shield.dynamic.mapping;

import com.dianping.shield.dynamic.env.HostEnvironment;
import com.dianping.shield.dynamic.model.DiffableInfo;
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface;
import com.dianping.shield.dynamic.protocols.PaintingListener;

import com.dianping.shield.dynamic.objects.DynamicCellObject;
import com.dianping.shield.dynamic.objects.DynamicViewObject;

/**
 * What a dynamic-module engine (Picasso, MRN) plugs into the module host: for each of its view
 * types, the factory of the cell and view objects that show that type.
 */
public interface DynamicMapping {

    /**
     * Makes the cell object (the data side) and the view object (the view side) of one view type.
     */
    interface DynamicObjectFactory {
        DynamicCellObject getCellObject();

        DynamicViewObject getViewObject();

        /** Whether each item of this type gets objects of its own instead of reusing a cell's. */
        boolean alwaysNew();
    }

    /**
     * Makes the environment of a module of one kind (a module, a page): its script host maker and
     * engine, for the module's chassis, whose paintings go to the listener given.
     */
    abstract class EnvironmentFactory {
        public abstract HostEnvironment createEnvironment(DynamicChassisInterface chassis, PaintingListener<? extends DiffableInfo> paintingCallback);
    }

    /** The environment factory of a module kind; null for a kind the engine does not serve. */
    EnvironmentFactory getModuleFactory(String type);
}
