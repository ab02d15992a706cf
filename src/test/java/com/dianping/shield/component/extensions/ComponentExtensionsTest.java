/*
 * Checks several Shield component extensions without building a full page: each test fills a user
 * item, asks the extension for an empty section or row, and runs the extension's processors in
 * order until one returns true for handling the item. For rows, the test then takes the painting
 * callback the processor put on the row, creates and binds a view holder itself, and inspects the
 * views that result. Some views are measured and laid out at a fixed size first, and collectTexts
 * gathers every text in the tree for the assertions. TEXT_PAINTER and PAGE_PAINTER draw data as
 * plain text so the text search can find it, and runRow holds the shared processor loop for rows.
 */
package com.dianping.shield.component.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.picassomodule.widget.cssgrid.SuperGridView;
import com.dianping.shield.component.extensions.grid.GridExtension;
import com.dianping.shield.component.extensions.grid.GridItem;
import com.dianping.shield.component.extensions.grid.GridRow;
import com.dianping.shield.component.extensions.grid.GridRowItem;
import com.dianping.shield.component.extensions.gridsection.GridSectionExtension;
import com.dianping.shield.component.extensions.gridsection.GridSectionItem;
import com.dianping.shield.component.extensions.gridsection.GridSectionRowItem;
import com.dianping.shield.component.extensions.pager.PagerRow;
import com.dianping.shield.component.extensions.pager.PagerRowExtension;
import com.dianping.shield.component.extensions.pager.PagerRowItem;
import com.dianping.picassomodule.widget.normal.NormalView;
import com.dianping.shield.component.extensions.normal.NormalActionInfo;
import com.dianping.shield.component.extensions.normal.NormalModuleExtension;
import com.dianping.shield.component.extensions.normal.NormalRowItem;
import com.dianping.shield.component.extensions.normal.NormalShieldRow;
import com.dianping.shield.component.extensions.scroll.ScrollRowExtensionFactory;
import com.dianping.shield.node.itemcallbacks.ViewClickCallbackWithData;
import com.dianping.shield.component.extensions.scroll.ScrollRowItem;
import com.dianping.shield.component.extensions.scroll.ScrollShieldRow;
import com.dianping.shield.component.extensions.tabs.TabExtension;
import com.dianping.shield.component.extensions.tabs.TabRowItem;
import com.dianping.shield.component.extensions.tabs.TabShieldRow;
import com.dianping.shield.component.extensions.tabs.TabViewClickListener;
import com.dianping.shield.extensions.ShieldExtension;
import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.useritem.RowItem;
import com.dianping.picassomodule.widget.tab.TabSelectReason;
import com.dianping.picassomodule.widget.tab.TabTitleInfo;
import com.dianping.picassomodule.widget.tab.TabView;
import com.dianping.shield.node.adapter.ShieldViewHolder;
import com.dianping.shield.node.cellnode.NodePath;
import com.dianping.shield.node.itemcallbacks.ViewPaintingCallback;
import com.dianping.shield.node.adapter.CellAdapter;
import com.dianping.shield.node.cellnode.CellNode;
import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.itemcallbacks.ItemViewCallback;
import com.dianping.shield.node.processor.CellProcessor;
import com.dianping.shield.node.processor.impl.row.RowProcessor;
import com.dianping.shield.node.processor.impl.section.SectionProcessor;
import com.dianping.shield.node.useritem.CellItem;
import com.dianping.shield.node.useritem.ViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A grid section lays its items in rows of its columns; a grid row is drawn as a grid of its cells
 * and a pager or scroll row as a list of its views, each painted by its own painter; a tab row's tapped
 * tab is told to its listener and stays selected when the row is bound again; a normal row's
 * action, shown on a long press, tells its listener with the row's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentExtensionsTest {

    /** Paints a cell as a text of its data. */
    private static final ItemViewCallback<CellAdapter> TEXT_PAINTER = new ItemViewCallback<CellAdapter>() {
        // Ignores the parent and the view type; every holder wraps a new TextView.
        @Override
        public CellAdapter createViewHolder(Context context, ViewGroup parent, String viewType) {
            return new CellAdapter(new TextView(context));
        }

        // String.valueOf turns null data into the text "null" instead of failing; the cell node is
        // not used.
        @Override
        public void bindViewHolder(CellAdapter viewHolder, Object data, CellNode cellNode) {
            ((TextView) viewHolder.itemView).setText(String.valueOf(data));
        }
    };

    @Test
    public void aGridSectionMakesOneRowPerColumnsOfItems() {
        // Five items in two columns give three rows: items 0 and 1, items 2 and 3, and item 4
        // alone.
        GridSectionItem item = new GridSectionItem();
        item.columnCount = 2;
        item.rowHeight = 40f;
        // The entry keyed 4 becomes the height of the last row, the one holding item 4, while the
        // first row keeps the default of 40.
        item.cellHeights.put(4, 60f);
        for (int i = 0; i < 5; i++) {
            CellItem cell = new CellItem();
            cell.data = "item" + i;
            item.addItem(cell);
        }
        ShieldExtension extension = new GridSectionExtension();
        ShieldSection section = extension.createSection();
        // Processors are tried in the order the extension lists them, and the loop stops at the
        // first one that returns true; a processor that returns false leaves the section to the
        // next one.
        for (Class<? extends CellProcessor> c : extension.getProcessorClasses()) {
            if (((SectionProcessor) extension.createProcessor(c)).handleSectionItem(item, section)) {
                break;
            }
        }

        // One cell per row: ceil(5 / 2) = 3.
        assertEquals(3, section.cells.size());
        GridSectionRowItem first = (GridSectionRowItem) item.rowItems.get(0);
        GridSectionRowItem last = (GridSectionRowItem) item.rowItems.get(2);
        assertEquals(2, first.cellItems.size());
        // assertSame shows that the row items hold the section's own cell objects.
        assertSame(item.getItems().get(1), first.cellItems.get(1));
        assertEquals(40f, first.rowHeight, 0f);
        assertEquals(1, last.cellItems.size());
        assertSame(item.getItems().get(4), last.cellItems.get(0));
        assertEquals(60f, last.rowHeight, 0f);
    }

    @Test
    public void aPagerRowShowsItsViewsPaintedByTheirPainters() {
        Context context = RuntimeEnvironment.getApplication();
        PagerRowItem rowItem = new PagerRowItem();
        for (int i = 0; i < 3; i++) {
            ViewItem page = new ViewItem();
            page.data = "page" + i;
            page.viewPaintingCallback = PAGE_PAINTER;
            rowItem.viewItems.add(page);
        }
        // The string is read as ARGB, so it comes back as the int 0xFF336699 on the row's
        // ColorDrawable.
        rowItem.setBackgroundColor("#FF336699");
        ShieldExtension extension = new PagerRowExtension();
        PagerRow row = (PagerRow) extension.createRow();
        for (Class<? extends CellProcessor> c : extension.getProcessorClasses()) {
            CellProcessor processor = extension.createProcessor(c);
            // Each processor gets the context before it handles the item, as in runRow.
            processor.setContext(context);
            if (((RowProcessor) processor).handleRowItem(rowItem, row)) {
                break;
            }
        }
        assertEquals(0xFF336699, ((ColorDrawable) row.background).getColor());

        @SuppressWarnings("unchecked")
        ViewPaintingCallback<ShieldViewHolder> painter = (ViewPaintingCallback<ShieldViewHolder>) row.rowPaintingCallback;
        // The parent and the view type are passed as null; the painter is expected to build its
        // view from the context alone.
        ShieldViewHolder holder = painter.createViewHolder(context, null, null);
        // Binds the data the processor stored on the row, not the row item.
        painter.bindViewHolder(holder, row.dNodeData, null);
        View view = holder.itemView;
        // An exact 1080 by 400 measure followed by layout makes the children placed during layout
        // exist before the text search.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 400);

        ArrayList<String> shown = new ArrayList<>();
        collectTexts(view, shown);
        // Only the first page's text is required; on failure the message lists every text found.
        assertTrue(shown.toString(), shown.contains("page0"));
    }

    @Test
    public void aScrollRowShowsItsCellsPaintedByTheirPainters() {
        Context context = RuntimeEnvironment.getApplication();
        ScrollRowItem rowItem = new ScrollRowItem();
        for (int i = 0; i < 3; i++) {
            CellItem cell = new CellItem();
            cell.data = "cell" + i;
            cell.paintingCallback = TEXT_PAINTER;
            rowItem.addCell(cell);
        }
        // runRow gives back the row typed as ScrollShieldRow through its generic return.
        ScrollShieldRow row = runRow(new ScrollRowExtensionFactory(), rowItem, context);

        @SuppressWarnings("unchecked")
        ItemViewCallback<CellAdapter> binder = (ItemViewCallback<CellAdapter>) row.itemCallbacks;
        CellAdapter holder = binder.createViewHolder(context, null, null);
        // The scroll row's painter is bound with the row's config as its data.
        binder.bindViewHolder(holder, row.getConfig(), null);
        View view = holder.itemView;
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 400);

        ArrayList<String> shown = new ArrayList<>();
        collectTexts(view, shown);
        assertTrue(shown.toString(), shown.contains("cell0"));
    }

    @Test
    public void aNormalRowShowsItsContentAndItsActionTellsItsListener() {
        Context context = RuntimeEnvironment.getApplication();
        NormalRowItem rowItem = new NormalRowItem();
        CellItem content = new CellItem();
        content.data = "店铺信息";
        content.paintingCallback = TEXT_PAINTER;
        // The content cell's data becomes the row's data, which the action listener later
        // receives.
        rowItem.addCell(content);
        rowItem.showArrow = true;
        final ArrayList<Object> told = new ArrayList<>();
        NormalActionInfo remove = new NormalActionInfo();
        remove.title = "删除";
        // Records the data each click passes, so the test can check what the action was told.
        remove.viewClickListener = new ViewClickCallbackWithData() {
            @Override
            public void onViewClicked(View view, Object data, NodePath nodePath) {
                told.add(data);
            }
        };
        // Wrapped in an ArrayList, so the row item holds a list that can be changed, unlike the
        // singleton list.
        rowItem.actionInfoList = new ArrayList<>(Collections.singletonList(remove));
        NormalShieldRow row = runRow(new NormalModuleExtension(), rowItem, context);

        @SuppressWarnings("unchecked")
        ItemViewCallback<CellAdapter> binder = (ItemViewCallback<CellAdapter>) row.itemCallbacks;
        CellAdapter holder = binder.createViewHolder(context, null, null);
        binder.bindViewHolder(holder, row.getConfig(), null);
        NormalView view = (NormalView) holder.itemView;
        ArrayList<String> shown = new ArrayList<>();
        collectTexts(view, shown);
        assertTrue(shown.toString(), shown.contains("店铺信息"));

        // The long press shows the actions; child 1 of the NormalView is the actions container in
        // this layout.
        view.performLongClick();
        ViewGroup actions = (ViewGroup) view.getChildAt(1);
        assertEquals(View.VISIBLE, actions.getVisibility());
        // Tapping the first and only action hands the listener the row's data, "店铺信息", and hides
        // the actions again.
        actions.getChildAt(0).performClick();
        assertEquals("[店铺信息]", told.toString());
        assertEquals(View.GONE, actions.getVisibility());
    }

    /**
     * Walks the view tree depth first and appends each TextView's text in child order; an empty
     * text is added as "", and any other view that is not a group adds nothing.
     */
    private static void collectTexts(View view, ArrayList<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Paints a page as a text of its data. */
    private static final ViewPaintingCallback<ShieldViewHolder> PAGE_PAINTER = new ViewPaintingCallback<ShieldViewHolder>() {
        // Works like TEXT_PAINTER, but for the ViewPaintingCallback type that pager pages use,
        // which is bound with a NodePath instead of a CellNode.
        @Override
        public ShieldViewHolder createViewHolder(Context context, ViewGroup parent, String viewType) {
            return new ShieldViewHolder(new TextView(context));
        }

        @Override
        public void bindViewHolder(ShieldViewHolder viewHolder, Object data, NodePath nodePath) {
            ((TextView) viewHolder.itemView).setText(String.valueOf(data));
        }
    };

    @Test
    public void aTappedTabIsToldToTheRowsListenerAndStaysSelected() {
        Context context = RuntimeEnvironment.getApplication();
        TabRowItem rowItem = new TabRowItem();
        rowItem.titleInfo = new TabTitleInfo().setTitles(Arrays.asList("全部", "待付款", "已完成"));
        // Tab 1 is selected at the start; the later click on tab 2 has to replace it.
        rowItem.selectedIndex = 1;
        final ArrayList<String> told = new ArrayList<>();
        rowItem.clickListener = new TabViewClickListener() {
            @Override
            public void onViewClicked(View view, Object data, CellNode cellNode, TabSelectReason reason) {
                // Records "index:reason", for example "2:USER_CLICK" for a tap on the third tab.
                told.add(cellNode.getIndexPath().index + ":" + reason);
            }

            @Override
            public void onViewClicked(View view, Object data, CellNode cellNode) {
                // The three-argument form forwards with USER_CLICK, so both forms record the same
                // string.
                onViewClicked(view, data, cellNode, TabSelectReason.USER_CLICK);
            }
        };
        TabShieldRow row = runRow(new TabExtension(), rowItem, context);

        @SuppressWarnings("unchecked")
        ItemViewCallback<CellAdapter> binder = (ItemViewCallback<CellAdapter>) row.itemCallbacks;
        CellAdapter holder = binder.createViewHolder(context, null, null);
        binder.bindViewHolder(holder, row.getConfig(), null);
        TabView tabs = (TabView) holder.itemView;
        assertEquals(1, tabs.getSelectedIndex());

        // Goes three levels into the TabView's layout to reach the group that holds one child per
        // title; child 2 is "已完成".
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getChildAt(0);
        bar.getChildAt(2).performClick();
        assertEquals("[2:USER_CLICK]", told.toString());
        // The click also writes the index back to the row item, and the rebind below picks it up.
        assertEquals(2, rowItem.clickedIndex);

        binder.bindViewHolder(holder, row.getConfig(), null);
        // Binding the same config again leaves tab 2 selected, not the selectedIndex of 1 set
        // before.
        assertEquals(2, tabs.getSelectedIndex());
    }

    @Test
    public void aTabRowWithNoTitlesYetShowsNoTabs() {
        Context context = RuntimeEnvironment.getApplication();
        TabRowItem rowItem = new TabRowItem();
        // An empty title list, rather than null titles, must bind to a TabView with no tab
        // children.
        rowItem.titleInfo = new TabTitleInfo().setTitles(new ArrayList<String>());
        TabShieldRow row = runRow(new TabExtension(), rowItem, context);

        @SuppressWarnings("unchecked")
        ItemViewCallback<CellAdapter> binder = (ItemViewCallback<CellAdapter>) row.itemCallbacks;
        CellAdapter holder = binder.createViewHolder(context, null, null);
        binder.bindViewHolder(holder, row.getConfig(), null);
        assertEquals(0, ((TabView) holder.itemView).getElementChildCount());
    }

    /**
     * R is taken from the caller's assignment, so the cast is unchecked; if no processor returns
     * true, the row comes back as the extension created it, with nothing filled in.
     */
    @SuppressWarnings("unchecked")
    private static <R extends ShieldRow> R runRow(ShieldExtension extension, RowItem rowItem, Context context) {
        R row = (R) extension.createRow();
        for (Class<? extends CellProcessor> c : extension.getProcessorClasses()) {
            CellProcessor processor = extension.createProcessor(c);
            processor.setContext(context);
            if (((RowProcessor) processor).handleRowItem(rowItem, row)) {
                break;
            }
        }
        return row;
    }

    @Test
    public void aGridRowIsDrawnAsAGridOfItsPaintedCells() {
        Context context = RuntimeEnvironment.getApplication();
        GridRowItem rowItem = new GridRowItem();
        rowItem.columnCount = 3;
        rowItem.width = 300f;
        // The group tag comes back as the row config's title.
        rowItem.setGroupTag("网格");
        for (int i = 0; i < 3; i++) {
            GridItem cell = new GridItem();
            cell.data = "cell" + i;
            cell.paintingCallback = TEXT_PAINTER;
            rowItem.addCell(cell);
        }
        GridExtension extension = new GridExtension();
        GridRow row = (GridRow) extension.createRow();
        for (Class<? extends CellProcessor> c : extension.getProcessorClasses()) {
            CellProcessor processor = extension.createProcessor(c);
            processor.setContext(context);
            if (((RowProcessor) processor).handleRowItem(rowItem, row)) {
                break;
            }
        }
        assertNotNull(row.description);
        assertEquals("网格", row.getConfig().getTitle());

        // The painting callback of the row's primary item draws the whole grid, not the single
        // cells.
        ViewItem primary = rowItem.getPrimaryItem();
        // Unlike the other tests, this one passes the primary item's own view type to the
        // callback.
        CellAdapter holder = primary.paintingCallback.createViewHolder(context, null, primary.viewType);
        primary.paintingCallback.bindViewHolder(holder, primary.data, null);

        assertTrue(holder.itemView instanceof SuperGridView);
        SuperGridView<?> grid = (SuperGridView<?>) holder.itemView;
        // Each cell painted by TEXT_PAINTER is a direct child of the SuperGridView, in the order
        // it was added, so child 2 shows "cell2".
        assertEquals(3, grid.getChildCount());
        assertEquals("cell2", ((TextView) grid.getChildAt(2)).getText().toString());
    }
}
