package com.dianping.shield.extensions;

import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.processor.CellProcessor;
import com.dianping.shield.node.processor.impl.section.DefaultSectionProcessor;
import com.dianping.shield.node.useritem.RowItem;

import java.util.ArrayList;

/**
 * How a kind of section or row item (registered for its class in the ExtensionRegistry) becomes
 * the page's section or row: the section or row it is laid into, the steps that fill it in the
 * order they run, and how many nodes a row of the kind makes. (Its callers also name it
 * ExtensionProvider, ExtensionFactory, RowExtension and SectionExtension.)
 */
public abstract class ShieldExtension {

    public abstract ArrayList<Class<? extends CellProcessor>> getProcessorClasses();

    public ShieldSection createSection() {
        return new ShieldSection();
    }

    public ShieldRow createRow() {
        return new ShieldRow();
    }

    /** Makes the step of the class: the base knows the plain section step; null for others. */
    public CellProcessor createProcessor(Class<? extends CellProcessor> processorClass) {
        if (processorClass == DefaultSectionProcessor.class) {
            return new DefaultSectionProcessor();
        }
        return null;
    }

    /** A row of the kind makes one node. */
    public int getRowNodeCount(RowItem rowItem) {
        return 1;
    }
}
