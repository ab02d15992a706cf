package com.dianping.shield.node.processor.impl.section;

import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.processor.CellProcessor;
import com.dianping.shield.node.useritem.SectionItem;

/**
 * A step that fills a page section from a module's section item. It returns true when the section
 * is done and the steps after it are to be skipped, false to go on to the next step.
 */
public abstract class SectionProcessor extends CellProcessor {
    public abstract boolean handleSectionItem(SectionItem sectionItem, ShieldSection shieldSection);
}
