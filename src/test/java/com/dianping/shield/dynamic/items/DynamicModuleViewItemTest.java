/*
 * Robolectric tests of dynamic view items and the cells and views built from them. For exposure,
 * item makes a view item at section 1, row 2 whose expose listener appends each context to
 * exposed. move feeds it an attach-status change, and wait advances the main looper's clock by a
 * number of milliseconds, so delayed exposure runs at exact times. agent makes a DynamicAgent on a
 * bare fragment whose callMethod logs into called. The remaining tests build normal, scroll, tab,
 * module, pop and page-layer views directly and check their layout, action menus and the callbacks
 * they send to the module.
 */
package com.dianping.shield.dynamic.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.shield.dynamic.agent.viewcell.DynamicViewCell;
import com.dianping.shield.dynamic.objects.DynamicModuleHoverInfo;
import com.dianping.shield.dynamic.fragments.DynamicModulesFragment;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ClickItemListener;
import com.dianping.shield.dynamic.protocols.DynamicViewListenerProvider;
import com.dianping.shield.dynamic.protocols.ExposeItemListener;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.protocols.LoadItemListener;
import com.dianping.shield.dynamic.views.DMNormalView;
import com.dianping.shield.dynamic.views.DMPageBgMaskView;
import com.dianping.shield.dynamic.views.DMScrollView;
import com.dianping.shield.dynamic.views.DMTabView;
import com.dianping.picassomodule.widget.tab.TabView;
import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.hotzone.CellHotZone;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.cellnode.AppearanceDispatchData;
import com.dianping.shield.node.cellnode.AttachStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A dynamic module's view item is exposed (its module's expose listener told, with its place and
 * data) once it has stayed in sight for its "exposeDelay"; once only, unless "canRepeatExpose".
 * A container cell's views are exposed while the container is in sight; a module's normal cells
 * show one action menu at a time, and an action runs its callback in the module's script.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicModuleViewItemTest {

    /**
     * Expose contexts in the order they arrive; JUnit makes a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<JSONObject> exposed = new ArrayList<>();

    /**
     * Parses the view info into the item's data and places the item at section 1, row 2, which
     * then show up in its expose context.
     */
    private DynamicModuleViewItem item(String viewInfo) throws Exception {
        DynamicModuleViewItem item = new DynamicModuleViewItem();
        item.getViewItemData().updateViewInfo(new JSONObject(viewInfo));
        item.setSectionRow(1, 2);
        item.setDynamicViewListenerProvider(provider());
        return item;
    }

    /**
     * Only the expose listener is given; the load and click listeners are null.
     */
    private DynamicViewListenerProvider provider() {
        return new DynamicViewListenerProvider() {
            @Override
            public LoadItemListener getLoadItemListener() {
                return null;
            }

            @Override
            public ClickItemListener getClickItemListener() {
                return null;
            }

            @Override
            public ExposeItemListener getExposeItemListener() {
                return new ExposeItemListener() {
                    @Override
                    public void onItemExpose(IDynamicModuleViewItem viewItem, DynamicModuleViewItemData data, JSONObject context) {
                        exposed.add(context);
                    }
                };
            }
        };
    }

    /**
     * Dispatch data with index 3, which the expose context carries as "index".
     */
    private static void move(DynamicModuleViewItem item, AttachStatus from, AttachStatus to) {
        item.exposeItem(new AppearanceDispatchData<>(3, item, from, to));
    }

    private static void wait(int ms) {
        // idleFor moves the main looper's clock forward and runs the tasks that fall due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void exposedOnceAfterStayingInSight() throws Exception {
        // exposeDelay 500 ms and data id 7; canRepeatExpose is absent.
        DynamicModuleViewItem item = item("{\"data\":{\"id\":7},\"exposeDelay\":500}");

        move(item, AttachStatus.DETACHED, AttachStatus.FULLY_ATTACHED);
        // 400 ms in sight is short of the delay, so nothing is exposed yet.
        wait(400);
        assertEquals(0, exposed.size());
        // At 500 ms in total the delay has passed and the item is exposed once.
        wait(100);
        assertEquals(1, exposed.size());
        JSONObject context = exposed.get(0);
        // Section and row come from setSectionRow(1, 2), index from the dispatch data, and data
        // from the view info.
        assertEquals(1, context.getInt("section"));
        assertEquals(2, context.getInt("row"));
        assertEquals(3, context.getInt("index"));
        assertEquals(7, context.getJSONObject("data").getInt("id"));

        // Without canRepeatExpose, leaving and coming back into sight gives no second exposure,
        // even after 1000 ms.
        move(item, AttachStatus.FULLY_ATTACHED, AttachStatus.DETACHED);
        move(item, AttachStatus.DETACHED, AttachStatus.PARTLY_ATTACHED);
        wait(1000);
        assertEquals(1, exposed.size());
    }

    @Test
    public void leavingSightEarlyCancelsAndRepeatableItemsExposeAgain() throws Exception {
        // exposeDelay 300 ms with canRepeatExpose set.
        DynamicModuleViewItem item = item("{\"exposeDelay\":300,\"canRepeatExpose\":true}");

        move(item, AttachStatus.DETACHED, AttachStatus.PARTLY_ATTACHED);
        wait(200);
        // Leaving sight at 200 ms of the 300 ms delay cancels the pending exposure, so 500 ms more
        // still exposes nothing.
        move(item, AttachStatus.PARTLY_ATTACHED, AttachStatus.DETACHED);
        wait(500);
        assertEquals(0, exposed.size());

        move(item, AttachStatus.DETACHED, AttachStatus.PARTLY_ATTACHED);
        // A full 300 ms in sight exposes once; leaving and re-entering then waits another 300 ms
        // for the second exposure.
        wait(300);
        move(item, AttachStatus.PARTLY_ATTACHED, AttachStatus.DETACHED);
        move(item, AttachStatus.DETACHED, AttachStatus.PARTLY_ATTACHED);
        wait(300);
        assertEquals(2, exposed.size());
    }

    /** The module's agent on a page; the methods it runs in the module's script are recorded. */
    private final List<String> called = new ArrayList<>();

    /**
     * Each call builds its own activity and adds a plain Fragment with no container view; the
     * agent gets null for its bridge and page container.
     */
    private DynamicAgent agent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        return new DynamicAgent(page, null, null) {
            @Override
            public void callMethod(String method, Object... params) {
                // Logs the method name followed by the first parameter's string form, so
                // "onRemove" with JSON params reads "onRemove{...}" and a call without params is
                // just its name.
                called.add(method + (params.length > 0 ? params[0] : ""));
            }
        };
    }

    /**
     * Wraps the cell info in a normal cell item, binds it to a view at section 0, row 1, then
     * measures and lays the view out at 400 by 80 so its children have sizes.
     */
    private static DMNormalView normalView(DynamicAgent agent, String cellInfo) throws Exception {
        DynamicModuleNormalCellItem cell = new DynamicModuleNormalCellItem(agent, null);
        cell.setCellInfo(new JSONObject(cellInfo));
        DMNormalView view = new DMNormalView(agent.getContext());
        view.setHoloAgent(agent);
        view.setSectionRow(0, 1);
        view.update(cell);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 80);
        return view;
    }

    @Test
    public void normalCellsShowOneActionMenuAtATimeAndItsActionCallsTheModule() throws Exception {
        DynamicAgent agent = agent();
        // One trailing action with a title and the callback name "onRemove"; the cell data has id
        // 5.
        String cellInfo = "{\"data\":{\"id\":5},\"trailingActionsConfiguration\":{\"actions\":[{\"title\":\"删除\",\"actionCallBack\":\"onRemove\"}]}}";
        DMNormalView first = normalView(agent, cellInfo);
        DMNormalView second = normalView(agent, cellInfo);
        View firstMenu = first.findViewById(R.id.action_container);
        LinearLayout secondMenu = second.findViewById(R.id.action_container);

        // A long press opens a view's action menu, and a long press on another view closes the
        // first view's menu.
        first.performLongClick();
        assertEquals(View.VISIBLE, firstMenu.getVisibility());
        second.performLongClick();
        assertEquals(View.GONE, firstMenu.getVisibility());
        assertEquals(View.VISIBLE, secondMenu.getVisibility());

        // The menu's first child is the action; tapping it closes the menu and calls the module
        // once.
        secondMenu.getChildAt(0).performClick();
        assertEquals(View.GONE, secondMenu.getVisibility());
        assertEquals(1, called.size());
        // Stripping the callback name leaves the JSON params, which carry the cell's data and its
        // row, 1, from setSectionRow(0, 1).
        JSONObject params = new JSONObject(called.get(0).substring("onRemove".length()));
        assertEquals(5, params.getJSONObject("data").getInt("id"));
        assertEquals(1, params.getInt("row"));
    }

    @Test
    public void aNormalCellReboundWithoutActionsOpensNoMenuOnLongPress() throws Exception {
        DynamicAgent agent = agent();
        DMNormalView view = normalView(agent, "{\"trailingActionsConfiguration\":{\"actions\":[{\"title\":\"删除\",\"actionCallBack\":\"onRemove\"}]}}");
        // The view is first bound to a cell with an action, then rebound to a cell without any.
        DynamicModuleNormalCellItem plain = new DynamicModuleNormalCellItem(agent, null);
        plain.setCellInfo(new JSONObject("{\"data\":{\"id\":6}}"));
        view.update(plain);
        // Gives the view a parent before the long press.
        new LinearLayout(agent.getContext()).addView(view);

        view.performLongClick();
        // After the rebind the menu stays GONE.
        assertEquals(View.GONE, view.findViewById(R.id.action_container).getVisibility());
    }

    @Test
    public void scrollCellExposesItsViewsWhenInSightAndRepeatableOnesAgainWhenForcedBackIn() throws Exception {
        DynamicAgent agent = agent();
        DynamicModuleScrollCellItem cell = new DynamicModuleScrollCellItem(agent);
        // Two view items in two columns; only "b" may expose again.
        cell.diffViewItemsForCellInfo(new JSONObject("{\"colCount\":2,\"viewInfos\":["
                + "{\"identifier\":\"a\",\"data\":{\"id\":1}},"
                + "{\"identifier\":\"b\",\"data\":{\"id\":2},\"canRepeatExpose\":true}]}"));
        // Listeners are set after the diff, so both view items report exposures into exposed.
        for (DynamicModuleViewItem viewItem : cell.getViewItemList()) {
            viewItem.setDynamicViewListenerProvider(provider());
        }
        DMScrollView view = new DMScrollView(agent.getContext());
        view.setHoloAgent(agent);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        // The inner scroll container is given the same 400 by 100 bounds as the outer view.
        view.findViewById(R.id.scroll).layout(0, 0, 400, 100);

        // The cell appears first and gets its container view afterwards; 10 ms later both view
        // items are exposed.
        cell.onAppear(ExposeScope.PX, ScrollDirection.UP, null, null, null);
        cell.setContainerView(view);
        wait(10);
        assertEquals(2, exposed.size());

        // Forcing the cell out of sight and back in exposes only the repeatable view again, so the
        // third context holds id 2.
        cell.forceDisappear(ScrollDirection.UP);
        cell.forceAppear(ScrollDirection.DOWN);
        wait(10);
        assertEquals(3, exposed.size());
        assertEquals(2, exposed.get(2).getJSONObject("data").getInt("id"));
    }

    @Test
    public void tabCellTitlesBecomeTabsAndATappedTabTellsTheModuleWhichOne() throws Exception {
        DynamicAgent agent = agent();
        DynamicModuleTabCellItem cell = new DynamicModuleTabCellItem(agent);
        // Three titles, with the tab at index 1 selected at the start.
        cell.setCellInfo(new JSONObject("{\"buttonTitles\":[\"全部\",\"待使用\",\"已完成\"],\"selectIndex\":1}"));
        final List<JSONObject> clicks = new ArrayList<>();
        // The click listener goes on the cell's tab view item, the one that reports tab taps.
        cell.viewItemForTab.setClickItemListener(new ClickItemListener() {
            @Override
            public void onItemClick(IDynamicModuleViewItem viewItem, DynamicModuleViewItemData data, JSONObject context) {
                clicks.add(context);
            }
        });
        DMTabView view = new DMTabView(agent.getContext());
        view.setHoloAgent(agent);
        // Placed at section 0, row 2, which the click context reports.
        view.setSectionRow(0, 2);
        view.update(cell);
        TabView tabs = view.findViewById(R.id.tab);
        assertEquals(3, tabs.getElementChildCount());
        assertEquals(1, tabs.getSelectedIndex());

        // Tapping the third tab selects it and reports index 2, row 2 and section 0.
        tabs.getElementChildView(2).performClick();
        assertEquals(2, tabs.getSelectedIndex());
        assertEquals(1, clicks.size());
        assertEquals(2, clicks.get(0).getInt("index"));
        assertEquals(2, clicks.get(0).getInt("row"));
        assertEquals(0, clicks.get(0).getInt("section"));
    }

    @Test
    public void anAnchorTabFollowsTheCellAtTheHotZoneInASectionBetweenTwoAnchors() throws Exception {
        DynamicAgent agent = agent();
        DynamicModuleTabCellItem cell = new DynamicModuleTabCellItem(agent);
        // Anchors at row 0 of sections 1, 3 and 5, one per tab; the tab at index 2 is selected at
        // the start.
        cell.setCellInfo(new JSONObject("{\"buttonTitles\":[\"a\",\"b\",\"c\"],\"selectIndex\":2,\"viewInfos\":["
                + "{\"anchorIndexPath\":{\"section\":1,\"row\":0}},{\"anchorIndexPath\":{\"section\":3,\"row\":0}},"
                + "{\"anchorIndexPath\":{\"section\":5,\"row\":0}}]}"));
        DMTabView view = new DMTabView(agent.getContext());
        view.setHoloAgent(agent);
        view.update(cell);

        // row 4 of section 2 lies between the first two anchors: the first tab
        view.changeTabByNewAnchor(new ArrayList<>(Collections.singletonList(
                new CellHotZone(new CellInfo(2, 4, CellType.NORMAL), HotZoneLocation.BT_BT))));
        // The selection moves from the third tab to the first.
        assertEquals(0, ((TabView) view.findViewById(R.id.tab)).getSelectedIndex());
    }

    @Test
    public void moduleCellShowsItsSectionsCellsAsRowsOfTheirKind() throws Exception {
        DynamicAgent agent = agent();
        // Six empty maps for the struct to record reuse identifiers in.
        final DynamicModuleStruct struct = new DynamicModuleStruct(new HashMap<String, Integer>(), new HashMap<String, Integer>(),
                new HashMap<String, Integer>(), new HashMap<String, Integer>(), new HashMap<String, Integer>(), new HashMap<String, Integer>());
        DynamicModuleSectionItem section = new DynamicModuleSectionItem(agent);
        // Each save is forwarded to the struct, so the section's reuse identifiers and hover info
        // are recorded there.
        section.setReuseIdentifierManager(new DynamicModuleSectionItem.ReuseIdentifierManager() {
            @Override
            public int saveCellReuseIdentifier(String identifier, String reuseIdentifier, int cellType) {
                return struct.saveCellReuseIdentifier(identifier, reuseIdentifier, cellType);
            }

            @Override
            public int saveHeaderReuseIdentifier(String identifier, String reuseIdentifier, int cellType) {
                return struct.saveHeaderReuseIdentifier(identifier, reuseIdentifier, cellType);
            }

            @Override
            public int saveFooterReuseIdentifier(String identifier, String reuseIdentifier, int cellType) {
                return struct.saveFooterReuseIdentifier(identifier, reuseIdentifier, cellType);
            }

            @Override
            public void saveHoverInfo(DynamicModuleHoverInfo hoverInfo) {
                struct.saveHoverInfo(hoverInfo);
            }
        });
        // Section "orders": a type 0 cell with one view info, and a type 2 cell with two button
        // titles.
        section.sectionInfo = new JSONObject("{\"identifier\":\"orders\",\"cellInfos\":["
                + "{\"identifier\":\"head\",\"type\":0,\"viewInfos\":[{\"data\":{\"id\":1}}]},"
                + "{\"identifier\":\"tabs\",\"type\":2,\"buttonTitles\":[\"全部\",\"待使用\"]}]}");
        // Turns the section info into its cell items before the struct is handed to the view cell.
        section.updateSectionItemAndGetDiffViewItems();
        struct.sectionItemList = Collections.singletonList(section);
        DynamicViewCell cell = new DynamicViewCell(agent.getContext(), agent);
        cell.setDynamicModuleStruct(struct);

        assertEquals(1, cell.getSectionCount());
        assertEquals(2, cell.getRowCount(0));
        // Row 1's data joins the section and cell identifiers: "orders" + "_" + "tabs" gives
        // "orders_tabs".
        assertEquals("orders_tabs", cell.getData(0, 1));
        ViewGroup parent = new LinearLayout(agent.getContext());
        // The type 0 cell's view type makes a DMNormalView.
        assertTrue(cell.onCreateView(parent, cell.getViewType(0, 0)) instanceof DMNormalView);
        View tabRow = cell.onCreateView(parent, cell.getViewType(0, 1));
        // Binding the tab row gives one tab per button title, so two.
        cell.updateView(tabRow, 0, 1, parent);
        assertEquals(2, ((TabView) tabRow.findViewById(R.id.tab)).getElementChildCount());
    }

    @Test
    public void popViewShowsInADialogWhoseMaskAndDismissCallTheModule() throws Exception {
        DynamicAgent agent = agent();
        DynamicModulePopViewItem pop = new DynamicModulePopViewItem();
        // The pop item gets its agent through the field directly.
        pop.dynamicAgent = agent;
        pop.setViewInfo(new JSONObject("{\"tapMaskCallback\":\"onMask\",\"dismissCallback\":\"onClose\","
                + "\"showAnimationType\":1,\"viewInfo\":{\"data\":{\"id\":9}}}"));
        pop.setDynamicViewListenerProvider(provider());

        // Completing the diff shows a dialog kept in agent.dmDialog and exposes the pop's view
        // once.
        pop.diffViewItemComputeSuccess();
        assertTrue(agent.dmDialog.isShowing());
        assertEquals(1, exposed.size());

        // The first child of the dialog's content is the mask; tapping it calls the
        // tapMaskCallback with params carrying data id 9.
        ViewGroup content = agent.dmDialog.findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        assertEquals(1, called.size());
        assertTrue(called.get(0).startsWith("onMask"));
        assertEquals(9, new JSONObject(called.get(0).substring("onMask".length())).getJSONObject("data").getInt("id"));

        // Keeps a reference to the dialog, since dismissing clears agent.dmDialog.
        android.app.Dialog dialog = agent.dmDialog;
        pop.dismiss();
        // Runs the work posted by dismiss; afterwards the dialog is hidden, the field is null and
        // "onClose" has been called with no params.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(agent.dmDialog);
        assertEquals("onClose", called.get(1));
    }

    @Test
    public void modulePageLaysItsBackgroundBehindItsListAndItsListMaskOverIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DynamicModulesFragment page = new DynamicModulesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ViewGroup root = page.getCommonPageContainer().getPageContainerRootLayout();
        // Before any layers are added, the root's first child is the list.
        View list = root.getChildAt(0);
        DMPageBgMaskView layers = new DMPageBgMaskView(page);

        // The background and mask infos give two diff cell items.
        assertEquals(2, layers.computingAndGetDiffCellItems(new JSONObject(
                "{\"pageBackgroundViewInfo\":{\"data\":{\"c\":1}},\"maskViewInfo\":{\"data\":{\"c\":2}}}")).size());
        layers.diffViewItemComputeSuccess();

        // The background is placed before the list and the mask after it, giving three children.
        assertEquals(3, root.getChildCount());
        assertEquals(layers.pageBgWrapperView, root.getChildAt(0));
        assertEquals(list, root.getChildAt(1));
        assertEquals(layers.maskWrapperView, root.getChildAt(2));
    }
}
