/*
 * Exercises two ShieldExtension implementations by taking the section each creates and running its
 * section processors over a user section item. It then inspects the cells and row items that
 * result. The lay helper imitates the processor chain: processors are created in the order
 * getProcessorClasses returns, and each gets the same item and section until one returns true. The
 * staggered grid case checks the column settings and one cell per row config. The loading cases
 * check that a present model replaces existing cells with one loading cell, while a missing model
 * leaves the section alone.
 */
package com.dianping.shield.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.extensions.loading.LoadingExtension;
import com.dianping.shield.extensions.loading.LoadingItem;
import com.dianping.shield.extensions.staggeredgrid.StaggeredGridCell;
import com.dianping.shield.extensions.staggeredgrid.StaggeredGridExtension;
import com.dianping.shield.extensions.staggeredgrid.StaggeredGridRowItem;
import com.dianping.shield.extensions.staggeredgrid.StaggeredGridSection;
import com.dianping.shield.extensions.staggeredgrid.StaggeredGridSectionItem;
import com.dianping.shield.node.cellnode.Cell;
import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.processor.CellProcessor;
import com.dianping.shield.node.processor.impl.section.SectionProcessor;
import com.dianping.shield.node.useritem.ItemModel;
import com.dianping.shield.node.useritem.RowConfig;
import com.dianping.shield.node.useritem.SectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * A section item of an extension's kind is laid into the extension's section by its steps, run in
 * the order the extension gives until one says the section is done.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionExtensionsTest {

    /**
     * Every created processor is cast to SectionProcessor, so an extension that listed any other
     * CellProcessor class would throw ClassCastException here. If no processor returns true, the
     * loop ends after the last one.
     */
    private static void lay(ShieldExtension extension, SectionItem item, ShieldSection section) {
        for (Class<? extends CellProcessor> c : extension.getProcessorClasses()) {
            if (((SectionProcessor) extension.createProcessor(c)).handleSectionItem(item, section)) {
                break;
            }
        }
    }

    @Test
    public void aStaggeredGridSectionMakesOneStaggeredCellARowConfig() {
        StaggeredGridSectionItem item = new StaggeredGridSectionItem();
        // Three columns and a spacing of 8 are expected to be copied straight onto the
        // StaggeredGridSection.
        item.setColumnCount(3);
        item.setLineSpacing(8);
        for (int i = 0; i < 4; i++) {
            RowConfig config = new RowConfig();
            config.model = new ItemModel();
            config.style = new HashMap<>();
            // Each config gets its own style map and model, so the identity checks below can tell
            // the rows apart.
            config.style.put("row", i);
            item.getRowConfigs().add(config);
        }
        StaggeredGridExtension extension = new StaggeredGridExtension();
        // The section must come from createSection because the assertions cast it to
        // StaggeredGridSection.
        ShieldSection section = extension.createSection();
        lay(extension, item, section);

        StaggeredGridSection grid = (StaggeredGridSection) section;
        assertEquals(3, grid.getColumnCount());
        assertEquals(8, grid.getLineSpacing());
        assertEquals(4, section.cells.size());
        for (int i = 0; i < 4; i++) {
            Cell cell = section.cells.get(i);
            assertTrue(cell instanceof StaggeredGridCell);
            assertSame(section, cell.section);
            assertEquals(1, cell.nodes.size());
            // Row items are read back from the section item, so the processors are expected to
            // fill item.rowItems themselves, one per row config and in order.
            StaggeredGridRowItem row = (StaggeredGridRowItem) item.rowItems.get(i);
            // Every staggered row is expected to carry view type -3 and to hold the config's own
            // style map and model object.
            assertEquals(-3, row.viewType);
            assertSame(item.getRowConfigs().get(i).style, row.style);
            assertSame(item.getRowConfigs().get(i).model, row.viewItems.get(0));
        }
        // The fourth cell reports row 3, so index paths count rows from zero within the section.
        assertEquals(3, section.cells.get(3).getIndexPath().row);
    }

    @Test
    public void aLoadingSectionHoldsOnlyItsLoadingCell() {
        LoadingItem item = new LoadingItem();
        // The text is passed through unchanged to the loading cell.
        item.setLoadingText("加载中");
        item.setLoadingModel(new ItemModel());
        ShieldSection section = new LoadingExtension().createSection();
        // A cell is added first so the assertions show that the loading processor replaces the
        // section's cells rather than appending to them.
        section.cells.add(new Cell());
        lay(new LoadingExtension(), item, section);

        assertEquals(1, section.cells.size());
        Cell cell = section.cells.get(0);
        assertEquals(CellType.LOADING, cell.cellType);
        assertEquals("加载中", cell.text);
        assertEquals(1, cell.nodes.size());
        // The loading row is expected to be not clickable.
        assertFalse(item.rowItems.get(0).clickable);
    }

    @Test
    public void aLoadingItemWithNoModelLeavesTheSectionAsItWas() {
        // No loading model is set, and that absence alone is expected to keep the processors from
        // changing the section.
        LoadingItem item = new LoadingItem();
        ShieldSection section = new LoadingExtension().createSection();
        Cell before = new Cell();
        section.cells.add(before);
        lay(new LoadingExtension(), item, section);

        assertEquals(1, section.cells.size());
        // The very same Cell object must remain, not merely some single cell.
        assertSame(before, section.cells.get(0));
    }
}
