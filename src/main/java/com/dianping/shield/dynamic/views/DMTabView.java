/*
 * Renders a dynamic tab cell by inflating a layout that holds a TabView plus background and mask
 * wrapper views, then applying a DynamicModuleTabCellItem to them in update(). update() compares
 * the incoming item with a clone of the previous one kept in currentTabCellItem. Background and
 * mask are repainted only when DMViewUtils reports them new, and the tab strip (padding, lines,
 * titles or button adapter, slide bar, click handling) is rebuilt only when isNewTab finds a
 * change. Selection can later be moved by setSelectedIndex, changeTabByAnchor or
 * changeTabByNewAnchor, and the last two read the stored item, so update() has to run first. Tab
 * clicks build a JSON payload that goes to the per-button listener, then the tab-level listener,
 * then the optional external listeners.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.dppos.R;
import com.dianping.picassomodule.widget.tab.BaseTabAdapter;
import com.dianping.picassomodule.widget.tab.OnTabClickListener;
import com.dianping.picassomodule.widget.tab.TabTitleInfo;
import com.dianping.picassomodule.widget.tab.TabView;
import com.dianping.shield.dynamic.items.DynamicModuleTabCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleViewItem;
import com.dianping.shield.dynamic.objects.DynamicModuleButtonData;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ClickItemListener;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.ViewLocationChangeProcessor;
import com.dianping.shield.node.adapter.hotzone.CellHotZone;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.ElementContainerCommonInterface;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMTabView extends DMBaseMarginView {
    protected TabView tabView;
    /**
     * Clone of the item last passed to update(). It is the baseline for change detection and the
     * source for anchor, target-cell and hover queries; it stays null until the first update().
     */
    private DynamicModuleTabCellItem currentTabCellItem;

    private DMWrapperView bgWrapperView;
    private DMWrapperView maskWrapperView;

    /**
     * Wrapper views created by the adapter's getView, appended in creation order.
     * updateTabItemView and updatePicassoView index it by tab position, which relies on getView
     * being called once per position in position order.
     */
    List<DMWrapperView> viewList;

    private OnLayoutListener onLayoutListener;


    public DMTabView(Context context) {
        this(context, null);
    }

    public DMTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, b.a(R.layout.pm_picasso_tab_view), this);
        tabView = (TabView) findViewById(R.id.tab);
        bgWrapperView = (DMWrapperView) findViewById(R.id.bg_picasso_view);
        maskWrapperView = (DMWrapperView) findViewById(R.id.mask_picasso_view);
    }

    public void update(final DynamicModuleTabCellItem tabCellItem) {
        DynamicModuleViewItem tabBgViewItem = tabCellItem.viewItemForBackgroundView;
        DynamicModuleViewItem oldTabBgViewItem = currentTabCellItem == null ? null : currentTabCellItem.viewItemForBackgroundView;
        boolean newTabBgViewFlag = DMViewUtils.isNewBgMaskView(tabBgViewItem, oldTabBgViewItem);
        DynamicModuleViewItem maskBgViewItem = tabCellItem.viewItemForMaskView;
        DynamicModuleViewItem oldMaskBgViewItem = currentTabCellItem == null ? null : currentTabCellItem.viewItemForMaskView;
        boolean newMaskViewFlag = DMViewUtils.isNewBgMaskView(maskBgViewItem, oldMaskBgViewItem);

        // isNewTab reads currentTabCellItem, so it must run before the clone overwrites it.
        boolean newTabFlag = isNewTab(tabCellItem);
        currentTabCellItem = (DynamicModuleTabCellItem) tabCellItem.clone();

        if (tabCellItem.viewItemForBackgroundView != null) {
            // Margins are reapplied on every update, but repainting happens only when the view
            // data changed, which avoids re-rendering an unchanged background.
            bgWrapperView.setMarginByViewInfo(tabCellItem.viewItemForBackgroundView.getViewItemData().viewInfo);
            if (newTabBgViewFlag) {
                DynamicModuleViewItemData viewItemData = tabCellItem.viewItemForBackgroundView.getViewItemData();
                bgWrapperView.paintInput(mHoloAgent, viewItemData);
            }
            // The click listener is rebound on every update, even when the background was not
            // repainted.
            DMViewUtils.setMaskBgClickListener(bgWrapperView, tabCellItem.viewItemForBackgroundView);
        }

        if (tabCellItem.viewItemForMaskView != null) {
            maskWrapperView.setMarginByViewInfo(tabCellItem.viewItemForMaskView.getViewItemData().viewInfo);
            if (newMaskViewFlag) {
                DynamicModuleViewItemData viewItemData = tabCellItem.viewItemForMaskView.getViewItemData();
                maskWrapperView.paintInput(mHoloAgent, viewItemData);
            }
            DMViewUtils.setMaskBgClickListener(maskWrapperView, tabCellItem.viewItemForMaskView);
        }

        updateCommon(tabCellItem);

        // When nothing in the tab changed, the adapter, listeners and selection from the previous
        // build stay in place; only background, mask and common margins were refreshed above.
        if (!newTabFlag) {
            return;
        }

        //设置TabView的上下左右padding
        tabView.setPadding(0, ViewUtils.dip2px(getContext(), tabCellItem.getTopCellMargin()), 0, ViewUtils.dip2px(getContext(), tabCellItem.getBottomCellMargin()));
        // Left and right margins go through setPaddingLeftRight; the plain padding call above
        // fixes them at 0.
        tabView.setPaddingLeftRight(ViewUtils.dip2px(getContext(), tabCellItem.getLeftCellMargin()), ViewUtils.dip2px(getContext(), tabCellItem.getRightCellMargin()));

        //根据cellInfo中showTopLine、showBottomLine控制顶部、底部的灰线
        View topLine = findViewById(R.id.top_line);
        // optBoolean yields false when the key is missing, so the divider lines are hidden unless
        // the cell info turns them on.
        if (tabCellItem.getCellInfo() != null && tabCellItem.getCellInfo().optBoolean("showTopLine")) {
            topLine.setVisibility(VISIBLE);
        } else {
            topLine.setVisibility(GONE);
        }

        View bottomLine = findViewById(R.id.bottom_line);
        if (tabCellItem.getCellInfo() != null && tabCellItem.getCellInfo().optBoolean("showBottomLine")) {
            bottomLine.setVisibility(VISIBLE);
        } else {
            bottomLine.setVisibility(GONE);
        }

        //设置titles
        if (tabCellItem.buttonTitles != null && tabCellItem.buttonTitles.size() != 0) {
            // Text-title mode. The gap and sizes are converted from dp to pixels, and normal and
            // selected text get separate size, typeface and colour.
            TabTitleInfo tabTitleInfo = new TabTitleInfo();
            tabTitleInfo.setGap(ViewUtils.dip2px(getContext(), tabCellItem.xGap));
            tabTitleInfo.setTitles(tabCellItem.buttonTitles);
            tabTitleInfo.setTitleSize(tabCellItem.textSize, tabCellItem.selectedTextSize);
            tabTitleInfo.setSlideBarWrapTitle(tabCellItem.isSlideBarWrapTitle);
            // The style enums are passed by ordinal as typeface indices, the normal style first
            // and the selected style second.
            tabTitleInfo.setTypeFace(tabCellItem.titleStyle.ordinal(), tabCellItem.selectedTitleStyle.ordinal());
            tabTitleInfo.setTabHeight(ViewUtils.dip2px(getContext(), tabCellItem.tabHeight));
            tabTitleInfo.setTabWidth(ViewUtils.dip2px(getContext(), tabCellItem.tabWidth));
            tabTitleInfo.setTitleColor(tabCellItem.titleColor, tabCellItem.selectedTitleColor);
            tabView.setTabTitles(tabTitleInfo);
        }

        final List<DynamicModuleButtonData> tabButtonList = tabCellItem.tabButtonList;
        if (tabButtonList != null && tabButtonList.size() > 0) {
            // The list is recreated on each rebuild so its indices match the positions of the new
            // adapter.
            viewList = new ArrayList<>();

            BaseTabAdapter baseTabAdapter = new BaseTabAdapter<DynamicModuleButtonData>(tabButtonList) {
                @Override
                public View getView(int position) {
                    // Each button is drawn in its own wrapper view, painted with the button's
                    // current view item, and recorded in viewList for later repaints.
                    DMWrapperView view = (DMWrapperView) LayoutInflater.from(getContext()).inflate(b.a(R.layout.pm_picasso_view_item), null);
                    DynamicModuleViewItemData viewItemData = (getItem(position)).getCurrentViewItem().getViewItemData();
                    view.paintInput(mHoloAgent, viewItemData);
                    viewList.add(view);
                    DMViewUtils.setPicassoViewParentClip(view, tabView);
                    return view;
                }

                // Moves the selection from tabCellItem.selectIndex to selectIndex. For example,
                // going from 0 to 2 marks item 0 unselected and item 2 selected, then refreshes
                // each one: single buttons notify the script through updateTabItemSelected, and
                // other buttons are repainted with their current view item. Both the captured item
                // and the stored clone get the new index, so the next isNewTab does not count it
                // as a change.
                @Override
                public void setSelectedIndex(int selectIndex) {
                    (getItem(tabCellItem.selectIndex)).setSelected(false);
                    (getItem(selectIndex)).setSelected(true);
                    if ((getItem(tabCellItem.selectIndex)).isSingleButton()) {
                        updateTabItemSelected((getItem(tabCellItem.selectIndex)).getCurrentViewItem().getViewItemData(), false);
                    } else {
                        updateTabItemView(tabCellItem.selectIndex);
                    }
                    if ((getItem(selectIndex)).isSingleButton()) {
                        updateTabItemSelected((getItem(selectIndex)).getCurrentViewItem().getViewItemData(), true);
                    } else {
                        updateTabItemView(selectIndex);
                    }
                    tabCellItem.selectIndex = selectIndex;
                    currentTabCellItem.selectIndex = selectIndex;
                }

                // Repaints the wrapper at index with the button's current view item, which can
                // differ after setSelected has changed its state.
                private void updateTabItemView(int index) {
                    DynamicModuleViewItemData viewItemData = (getItem(index)).getCurrentViewItem().getViewItemData();
                    (viewList.get(index)).paintInput(mHoloAgent, viewItemData);
                }
            };

            // The adapter takes the place of the text-title mode and uses the same xGap spacing
            // converted to pixels.
            tabView.setAdapter(baseTabAdapter, ViewUtils.dip2px(getContext(), tabCellItem.xGap));
        }

        tabView.setTabHeight(ViewUtils.dip2px(getContext(), tabCellItem.tabHeight));

        // -1 means no selection has been made yet, so the configured initial index is used.
        if (tabCellItem.selectIndex == -1) {
            tabCellItem.selectIndex = tabCellItem.initialSelectedIndex;
        }

        //设置初始的selectIndex
        if ((tabButtonList != null && tabButtonList.size() > tabCellItem.selectIndex)
                || (tabCellItem.buttonTitles != null && tabCellItem.buttonTitles.size() > tabCellItem.selectIndex)) {
            // The stored index is used only while it is smaller than the number of buttons or
            // titles; for example, with 3 tabs and selectIndex 5, initialSelectedIndex is applied
            // instead.
            tabView.setInitialSelectedIndex(tabCellItem.selectIndex);
        } else {
            tabView.setInitialSelectedIndex(tabCellItem.initialSelectedIndex);
        }

        GradientDrawable slideBarGradientDrawable = null;
        // A gradient drawable is built only when the cell info has "slideBarGradientColor";
        // otherwise null is passed together with the plain slideBarColor.
        if (tabCellItem.getCellInfo().has("slideBarGradientColor")) {
            JSONObject jsonObject = tabCellItem.getCellInfo().optJSONObject("slideBarGradientColor");
            slideBarGradientDrawable = DMUtils.createGradientDrawable(jsonObject);
        }
        tabView.setSlideBarStyle(tabCellItem.slideBarColor, tabCellItem.slideBarWidth, tabCellItem.slideBarHeight,
                slideBarGradientDrawable, tabCellItem.getCellInfo().optBoolean("slideBarIsRounded"));


        // The listener is replaced on every rebuild so that it captures this update's tabCellItem
        // and tabButtonList.
        tabView.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(final int index, View clickedView) {
                // Button mode sends the richer payload; title mode below sends only index, row and
                // section.
                if (tabButtonList != null && tabButtonList.size() > 0) {
                    DynamicModuleViewItem dynamicModuleViewItem = tabButtonList.get(index).getCurrentViewItem();
                    DynamicModuleViewItemData viewItemData = dynamicModuleViewItem.getViewItemData();
                    JSONObject viewInfo = viewItemData.viewInfo;

                    // Payload fields: the tab index, the inherited row and section, the button's
                    // "data" (an empty object when it is absent) and the injected JS context (an
                    // empty object when it is null).
                    JSONObject data = new JSONObject();
                    try {
                        data.put("index", index);
                        data.put("row", row);
                        data.put("section", section);
                        Object cellItemData = new JSONObject();
                        if (viewInfo.has("data")) {
                            cellItemData = viewInfo.opt("data");
                        }
                        data.put("data", cellItemData);
                        JSONObject context = new JSONObject();
                        if (viewItemData.jsContextInject != null) {
                            context = viewItemData.jsContextInject;
                        }
                        data.put("context", context);
                    } catch (JSONException e) {
                    }
                    // The clicked button's own listener is called first, then the tab-level
                    // viewItemForTab listener is called with the same payload.
                    dynamicModuleViewItem.getViewItemData().clickItemListener.onItemClick(dynamicModuleViewItem, viewItemData, data);

                    DynamicModuleViewItem dynamicModuleViewItem1 = tabCellItem.viewItemForTab;
                    dynamicModuleViewItem1.getViewItemData().clickItemListener.onItemClick(dynamicModuleViewItem1, dynamicModuleViewItem1.getViewItemData(), data);

                    // A button can carry an anchor that asks the host list to scroll; for example
                    // {"section":2,"row":0} gives onScrollToPosition(2, 0), and a missing key
                    // reads as 0.
                    JSONObject anchorIndexPath = viewInfo.optJSONObject("anchorIndexPath");
                    if (anchorIndexPath != null && onTabChangedListener != null) {
                        onTabChangedListener.onScrollToPosition(anchorIndexPath.optInt("section"), anchorIndexPath.optInt("row"));
                    }
                } else if (tabCellItem.buttonTitles != null && tabCellItem.buttonTitles.size() != 0) {
                    DynamicModuleViewItem tabItem = tabCellItem.viewItemForTab;
                    JSONObject data = new JSONObject();
                    try {
                        data.put("index", index);
                        data.put("row", row);
                        data.put("section", section);
                    } catch (JSONException e) {
                    }
                    // In title mode the tab-level listener may be absent, so it is called only
                    // when set.
                    ClickItemListener clickItemListener = tabItem.getViewItemData().clickItemListener;
                    if (clickItemListener != null) {
                        clickItemListener.onItemClick(tabItem, tabItem.getViewItemData(), data);
                    }
                }

                // The external listener runs last in both modes, and also when the tab has neither
                // buttons nor titles.
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(index, clickedView);
                }
            }
        });


        tabCellItem.needExposeReset = false;
        resetExposedSet(tabCellItem);
    }

    /**
     * Builds {"selected": flag} and invokes the script callback named by the view info's
     * "tabSelectedStatusChangedCallback" on the host. Nothing happens when the name is empty or
     * missing (optString returns "") or when the host is not an ICommonHost.
     */
    public void updateTabItemSelected(DynamicModuleViewItemData viewItemData, boolean flag) {
        JSONObject data = new JSONObject();
        try {
            data.put("selected", flag);
        } catch (JSONException e) {
            //ignore
        }

        JSONObject viewInfo = viewItemData.viewInfo;

        String callback = viewInfo.optString("tabSelectedStatusChangedCallback");
        if (!TextUtils.isEmpty(callback) && mHoloAgent instanceof ICommonHost) {
            ((ICommonHost) mHoloAgent).callMethod(callback, data);
        }
    }

    /**
     * Repaints every existing button wrapper from the stored clone, pairing viewList[i] with
     * tabButtonList[i], for example after the buttons' view data has been re-rendered elsewhere.
     */
    public void updatePicassoView() {
        if (viewList != null) {
            for (int i = 0; i < viewList.size(); i++) {
                DMWrapperView dmWrapperView = viewList.get(i);
                DynamicModuleViewItemData viewItemData = currentTabCellItem.tabButtonList.get(i).getCurrentViewItem().getViewItemData();
                dmWrapperView.paintInput(mHoloAgent, viewItemData);
            }
        }
    }


    private void resetExposedSet(DynamicModuleTabCellItem tabCellItem) {
        if (tabCellItem.needExposeReset == true) {
            tabCellItem.needExposeReset = false;

        }
    }


    /**
     * Decides whether the tab strip must be rebuilt. It returns true on the first update, on an
     * explicit new selection, on a width change, on any difference in button titles (presence,
     * count or text at any position), or on any difference in the "viewInfos" array (presence,
     * length or each entry's "data"). For example, titles ["A","B"] against ["A","C"] return true
     * at index 1.
     */
    private boolean isNewTab(DynamicModuleTabCellItem tabCellItem) {
        JSONArray viewInfos = tabCellItem.getCellInfo().optJSONArray("viewInfos");
        if (currentTabCellItem == null) {
            return true;
        }
        // selectIndex -1 means the incoming item requests no selection, so it is not treated as a
        // change.
        if (tabCellItem.selectIndex != -1 && tabCellItem.selectIndex != currentTabCellItem.selectIndex) {
            return true;
        }
        if (currentTabCellItem.picassoViewWidth != tabCellItem.picassoViewWidth) {
            return true;
        }

        JSONArray oldViewInfos = currentTabCellItem.getCellInfo().optJSONArray("viewInfos");
        if ((currentTabCellItem.buttonTitles != null && tabCellItem.buttonTitles == null)
                || (currentTabCellItem.buttonTitles == null && tabCellItem.buttonTitles != null)) {
            return true;
        }
        if (currentTabCellItem.buttonTitles != null && tabCellItem.buttonTitles != null) {
            if (currentTabCellItem.buttonTitles.size() != tabCellItem.buttonTitles.size()) {
                return true;
            } else {
                for (int i = 0; i < currentTabCellItem.buttonTitles.size(); i++) {
                    if (!currentTabCellItem.buttonTitles.get(i).equals(tabCellItem.buttonTitles.get(i))) {
                        return true;
                    }
                }
            }
        }
        if ((oldViewInfos != null && viewInfos == null) || (oldViewInfos == null && viewInfos != null)) {
            return true;
        }

        if (oldViewInfos != null && viewInfos != null) {
            if (oldViewInfos.length() != viewInfos.length()) {
                return true;
            } else {
                // Only each entry's "data" string is compared, so other view-info keys do not
                // force a rebuild, and two missing values both read as "". An exception while
                // reading stops the comparison and the method falls through to false.
                try {
                    for (int i = 0; i < viewInfos.length(); i++) {
                        String oldViewInfo = ((JSONObject) oldViewInfos.get(i)).optString("data");
                        String newViewInfo = ((JSONObject) viewInfos.get(i)).optString("data");
                        if (!oldViewInfo.equals(newViewInfo)) {
                            return true;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        return false;
    }

    /**
     * Selects the tab mapped to an anchor position. The map key is the decimal section followed by
     * the decimal row, for example section 1 and row 2 give "12". When isSelf is true, the tab
     * before the mapped one is selected, except at index 0.
     */
    public void changeTabByAnchor(int section, int row, boolean isSelf) {

        if (currentTabCellItem.sectionRowToIndexMap == null) {
            return;
        }
        String anchorRowIndex = String.valueOf(section) + String.valueOf(row);

        if (currentTabCellItem.sectionRowToIndexMap.containsKey(anchorRowIndex)) {
            int index = currentTabCellItem.sectionRowToIndexMap.get(anchorRowIndex);
            if (isSelf && index > 0) {
                index -= 1;
            }
            tabView.setSelectedIndex(index);
        }

    }

    /**
     * Only the first hot-zone entry whose location is neither US_US nor BE_BE is used; the loop
     * stops there. Its cell is mapped to a tab through getTargetCells, and the selection changes
     * only for a different, non-negative index. An empty list changes nothing.
     */
    public void changeTabByNewAnchor(ArrayList<CellHotZone> hotZoneInfos) {

        if (currentTabCellItem.sectionRowToIndexMap == null) {
            return;
        }

        for (CellHotZone cellHotZoneInfo : hotZoneInfos) {
            if (cellHotZoneInfo.location != HotZoneLocation.US_US && cellHotZoneInfo.location != HotZoneLocation.BE_BE) {
                int index = getSelectTab(getTargetCells(), cellHotZoneInfo.cellInfo);
                if (index != currentTabCellItem.selectIndex && index >= 0) {
                    tabView.setSelectedIndex(index);
                }
                break;
            }
        }
    }

    /**
     * 根据cellInfo，通过targetCells计算当前tab位置
     */
    private int getSelectTab(ArrayList<CellInfo> targetCells, CellInfo cellInfo) {
        // Each consecutive pair of target cells forms a range that includes both ends, and the
        // first range containing cellInfo gives the tab index; otherwise the result is -1, as it
        // also is with fewer than two targets. With targets (0,0), (2,0), (4,1), the cell (2,0)
        // gives 0 because the first range includes its end, (3,5) gives 1, and (5,0) gives -1.
        int index = -1;
        if (targetCells.size() == 0) {
            return index;
        }

        for (int i = 0; i < targetCells.size() - 1; i++) {
            CellInfo startCell = targetCells.get(i);
            CellInfo endCell = targetCells.get(i + 1);
            if (cellInfo.section >= startCell.section && cellInfo.section <= endCell.section) {
                if ((cellInfo.section > startCell.section || cellInfo.row >= startCell.row)
                        && (cellInfo.section < endCell.section || cellInfo.row <= endCell.row)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public void setTabItemsVisibility(List<Integer> tabVisibilities) {
        // A null or empty visibility list hides the whole tab view rather than just its items.
        if (tabVisibilities == null || tabVisibilities.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            tabView.setTabVisibility(tabVisibilities);
            setVisibility(View.VISIBLE);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        tabView.setSelectedIndex(selectedIndex);
    }

    public ArrayList<CellInfo> getTargetCells() {
        return currentTabCellItem.targetCells;
    }

    public interface OnLayoutListener {
        void onLayoutFinished();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The listener fires after every layout pass in which this view has a non-zero height, not
        // only the first one.
        if (getHeight() > 0 && onLayoutListener != null) {
            onLayoutListener.onLayoutFinished();
        }
    }

    @Override
    public void onAppear(@NotNull ScrollDirection type, @Nullable Object direction) {
        super.onAppear(type, direction);
        // Appearance and disappearance are forwarded to the inner TabView after the base class
        // handles them.
        tabView.onAppear(type, direction);
    }

    @Override
    public void onDisappear(@NotNull ScrollDirection type, @Nullable Object direction) {
        super.onDisappear(type, direction);
        tabView.onDisappear(type, direction);
    }

    @Override
    public void updateViewLocationProcessors(ArrayList<ViewLocationChangeProcessor<?>> processors) {
        // Location processors are handed straight to the inner TabView, which is also the element
        // container returned below.
        tabView.setViewLocationProcessors(processors);
    }

    @Override
    public ElementContainerCommonInterface getContainerView() {
        return tabView;
    }

    /**
     * The hover offset is this view's height plus hoverOffset converted from dp; for example, a
     * height of 120px and 10dp at density 3 give about 150px.
     */
    public int getHoverTabOffset() {
        return this.getHeight() + ViewUtils.dip2px(getContext(), currentTabCellItem.hoverOffset);
    }

    public boolean getHoverTabAutoOffset() {
        return currentTabCellItem.hoverAutoOffset;
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public interface OnTabChangedListener {
        void onScrollToPosition(int section, int row);
    }

    /**
     * Optional; set only through setOnTabChangedListener and used for the anchor scroll requests
     * sent on button clicks.
     */
    private OnTabChangedListener onTabChangedListener;
    private OnTabClickListener onTabClickListener;

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        this.onTabChangedListener = onTabChangedListener;
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }
}
