package com.dianping.shield.node.processor.impl.section;

import com.dianping.shield.extensions.ExtensionRegistry;
import com.dianping.shield.node.cellnode.Cell;
import com.dianping.shield.node.cellnode.CellNode;
import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.useritem.RowItem;
import com.dianping.shield.node.useritem.SectionItem;
import com.dianping.shield.utils.RangeRemoveableArrayList;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The plain step: the section takes the item's settings and one cell a row. A section with custom
 * or lazy rows makes each row item through its lazy callback (as many as its lazy row count, when
 * lazy); the others take the rows they were given.
 */
public class DefaultSectionProcessor extends SectionProcessor {
    @Override
    public boolean handleSectionItem(SectionItem sectionItem, ShieldSection shieldSection) {
        shieldSection.dividerShowType = sectionItem.dividerShowType;
        int sectionIndex = shieldSection.getSectionIndex();
        RangeRemoveableArrayList<Cell> cells = new RangeRemoveableArrayList<>();
        int rowCount = sectionItem.lazyLoad ? sectionItem.lazyRowCount : sectionItem.rowCount;
        boolean lazy = (sectionItem.lazyLoad || sectionItem.hasCustomRows) && sectionItem.lazyCallback != null;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            RowItem rowItem = lazy
                    ? sectionItem.lazyCallback.createRowItem(sectionIndex, rowIndex)
                    : sectionItem.getRowItem(rowIndex);
            Cell cell = ExtensionRegistry.createCell(rowItem);
            cell.section = shieldSection;
            cell.nodes = new ArrayList<>(Collections.<CellNode>nCopies(ExtensionRegistry.countCellNodes(rowItem), null));
            cellManager.put(rowItem, cell);
            cells.add(cell);
        }
        shieldSection.cells = cells;
        return true;
    }
}
