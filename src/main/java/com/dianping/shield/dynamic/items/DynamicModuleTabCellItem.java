/*
 * Holds the state of a tab bar cell in a dynamic module, read from JSON cell info.
 * updateCellItemData parses styling, sizes and selection from mCellInfo, works out the width
 * recommended to each tab button and rebuilds the anchor targets from viewInfos.
 * diffViewItemsForCellInfo then stores new cell info and builds or reuses one button data per
 * viewInfo. Buttons are keyed by identifier in tabButtonMap, so a known identifier is not rebuilt.
 * exposeItem reports the section and row last passed to onExpose.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.shield.dynamic.objects.DynamicModuleButtonData;
import com.dianping.shield.dynamic.objects.DynamicModuleCellItemData;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.CellType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicModuleTabCellItem extends DynamicModuleContainerBaseCellItem implements Cloneable {
    public boolean isSlideBarWrapTitle;
    public int selectIndex;
    public String titleColor;
    public String selectedTitleColor;
    public DMConstant.FontStyle titleStyle;
    public DMConstant.FontStyle selectedTitleStyle;
    public int textSize;
    public int selectedTextSize;
    public int tabHeight;
    public int tabWidth;
    /**
     * True unless the cell info gives an explicit tabWidth; only then does changeViewItemsByCount
     * spread the recycler width evenly over the buttons.
     */
    private boolean isAverageWidth = true;//mark width of button to average
    public int xGap;
    public String slideBarColor;
    public int slideBarHeight;
    public int slideBarWidth;
    public int initialSelectedIndex;
    public boolean enableHover;
    public boolean hoverAutoOffset;
    public int hoverOffset;
    /**
     * Width recommended to each newly built tab button in diffViewItemsForCellInfo, either
     * tabWidth as given or the averaged width from updateCellItemData.
     */
    public int picassoViewWidth;
    public DynamicModuleViewItem viewItemForBackgroundView;
    public DynamicModuleViewItem viewItemForMaskView;

    public ArrayList<DynamicModuleButtonData> tabButtonList;
    public List<String> buttonTitles;
    /**
     * Button data by non-empty identifier, kept across diffs so a viewInfo whose identifier was
     * seen before reuses its button instead of creating new view items.
     */
    HashMap<String, DynamicModuleButtonData> tabButtonMap;
    /**
     * Maps the section and row of each anchorIndexPath, concatenated as text, to the index of its
     * viewInfo; section 2 and row -1 give the key "2-1".
     */
    public HashMap<String, Integer> sectionRowToIndexMap;
    public DynamicModuleViewItem viewItemForTab;

    /**
     * Cells the tabs anchor to, one per viewInfo that carries an anchorIndexPath.
     */
    public ArrayList<CellInfo> targetCells;
    /**
     * Button indexes that onExpose reports through exposeItem each time the cell is exposed.
     */
    public Set<Integer> firstScreenExposeSet;

    public final static int SELECT_INDEX_NO_EXIST = -1;
    public boolean needExposeReset;

    /**
     * Last position given to onExpose; exposeItem sends these as the section and row of each
     * button.
     */
    private int section;
    private int row;

    /**
     * Row values in anchorIndexPath that select a header or footer instead of a normal row.
     */
    private static final int ROW_HEADER = -1;
    private static final int ROW_FOOTER = -2;
    /**
     * Tab height used when the cell info has no tabHeight; kept as given, unlike the slide bar
     * sizes, which are converted from dp to px.
     */
    private static final int DEFAULT_TAB_VIEW_HEIGHT = 45;
    /**
     * Marks a slide bar width or height that the cell info did not set.
     */
    private static final int DEFAULT_TAB_DIMENSION = -1;

    public DynamicModuleTabCellItem(HoloAgent agent) {
        super(agent);

        mCellItemData = new DynamicModuleCellItemData();
        tabButtonList = new ArrayList<>();
        buttonTitles = new ArrayList<>();
        tabButtonMap = new HashMap<>();

        sectionRowToIndexMap = new HashMap<>();
        viewItemForTab = new DynamicModuleViewItem();

        targetCells = new ArrayList<>();
        firstScreenExposeSet = new HashSet<>();
        needExposeReset = false;
    }

    @Override
    public void updateCellItemData() {
        //"tabConfigs" takes precedence over "buttonTitles"
        buttonTitles = DMUtils.changeJsonArrayToList(mCellInfo.optJSONArray("buttonTitles"));
        if (mCellInfo.has("tabConfigs")) {
            buttonTitles = DMUtils.getTabConfigsTitle(mCellInfo);
        }
        textSize = mCellInfo.optInt("textSize");
        selectedTextSize = mCellInfo.optInt("selectedTextSize");
        isSlideBarWrapTitle = mCellInfo.optBoolean("slideBarWrapTitle");
        // The font ints index FontStyle.values(), so 0, the optInt result for a missing key, picks
        // the first style.
        titleStyle = DMConstant.FontStyle.values()[mCellInfo.optInt("titleFont")];
        selectedTitleStyle = DMConstant.FontStyle.values()[mCellInfo.optInt("selectedTitleFont")];
        titleColor = mCellInfo.optString("titleColor");
        selectedTitleColor = mCellInfo.optString("selectedTitleColor");
        if (mCellInfo.has("tabHeight")) {
            tabHeight = mCellInfo.optInt("tabHeight");
        } else {
            tabHeight = DEFAULT_TAB_VIEW_HEIGHT;
        }
        xGap = mCellInfo.optInt("xGap");
        slideBarColor = mCellInfo.optString("slideBarColor");
        // Slide bar sizes are read in dp and stored in px; a missing key leaves
        // DEFAULT_TAB_DIMENSION as a marker instead.
        if (!mCellInfo.has("slideBarHeight")) {
            slideBarHeight = DEFAULT_TAB_DIMENSION;
        } else {
            slideBarHeight = mCellInfo.optInt("slideBarHeight");
            slideBarHeight = ViewUtils.dip2px(mHoloAgent.getContext(), slideBarHeight);
        }
        if (!mCellInfo.has("slideBarWidth")) {
            slideBarWidth = DEFAULT_TAB_DIMENSION;
        } else {
            slideBarWidth = mCellInfo.optInt("slideBarWidth");
            slideBarWidth = ViewUtils.dip2px(mHoloAgent.getContext(), slideBarWidth);
        }
        initialSelectedIndex = mCellInfo.optInt("initialSelectedIndex");
        // A missing selectIndex becomes SELECT_INDEX_NO_EXIST rather than 0, so no selection can
        // be told apart from the first tab.
        if (mCellInfo.has("selectIndex")) {
            selectIndex = mCellInfo.optInt("selectIndex");
        } else {
            selectIndex = SELECT_INDEX_NO_EXIST;
        }
        enableHover = mCellInfo.optBoolean("enableHover");

        // Reads the autoOffset key, defaulting to no automatic hover offset.
        hoverAutoOffset = mCellInfo.optBoolean("autoOffset", false);
        hoverOffset = mCellInfo.optInt("hoverOffset");

        // An explicit tabWidth turns averaging off and is used as is for every button.
        if (mCellInfo.has("tabWidth")) {
            isAverageWidth = false;
            tabWidth = mCellInfo.optInt("tabWidth");
            picassoViewWidth = tabWidth;
        } else if (buttonTitles.size() > 0) {
            isAverageWidth = true;
            int count = buttonTitles.size();
            int margin = getCellMargin() + (count - 1) * xGap;
            picassoViewWidth = (DMUtils.px2dipCut(mHoloAgent.getContext(), DMViewUtils.getRecyclerWidth(mHoloAgent)) - margin) / buttonTitles.size();
        } else if (mCellInfo.optJSONArray("viewInfos") != null) {
            isAverageWidth = true;
            int count = mCellInfo.optJSONArray("viewInfos").length();
            if (count > 0) {
                int margin = getCellMargin() + (count - 1) * xGap;
                picassoViewWidth = (DMUtils.px2dipCut(mHoloAgent.getContext(), DMViewUtils.getRecyclerWidth(mHoloAgent)) - margin) / count;
            }
        }

        // The tab view item renders from the whole cell info.
        viewItemForTab.getViewItemData().viewInfo = mCellInfo;

        updateAnchorMap();
    }

    private void updateAnchorMap() {
        // targetCells starts empty on each update, so missing or empty viewInfos leave no anchor
        // targets.
        targetCells = new ArrayList<>();
        JSONArray viewInfos = mCellInfo.optJSONArray("viewInfos");

        if (viewInfos == null || viewInfos.length() == 0) {
            return;
        }

        for (int i = 0; i < viewInfos.length(); i++) {
            JSONObject viewInfo = viewInfos.optJSONObject(i);
            if (viewInfo == null) {
                continue;
            }
            JSONObject anchorIndexPath = viewInfo.optJSONObject("anchorIndexPath");
            if (anchorIndexPath != null) {
                // A missing section or row reads as 0 through optInt.
                int section = anchorIndexPath.optInt("section");
                int row = anchorIndexPath.optInt("row");
                String sectionRow = String.valueOf(section) + String.valueOf(row);
                sectionRowToIndexMap.put(sectionRow, i);

                CellType cellType;
                // Row -1 marks the section header and -2 the footer; any other row is a normal
                // cell.
                if (row == ROW_HEADER) {
                    cellType = CellType.HEADER;
                } else if (row == ROW_FOOTER) {
                    cellType = CellType.FOOTER;
                } else {
                    cellType = CellType.NORMAL;
                }
                CellInfo cellInfo = new CellInfo(section, row, cellType);
                targetCells.add(cellInfo);
            }
        }
    }

    /**
     * True once any viewInfo has carried an anchorIndexPath.
     */
    public boolean isAnchorTab() {
        return sectionRowToIndexMap.size() > 0;
    }

    @Override
    public DynamicModuleCellItemData getCellItemData() {
        return mCellItemData;
    }

    @Override
    public List<IDynamicModuleViewItem> diffViewItemsForCellInfo(JSONObject cellInfo) {
        // The tab view item is listed first, so it is returned on every diff ahead of the
        // background, mask and buttons.
        List<IDynamicModuleViewItem> currentViewItemList = new ArrayList<>();

        if (viewItemForTab != null) {
            currentViewItemList.add(viewItemForTab);
        }

        // The new cell info is stored before the attached views and viewInfos are read back from
        // mCellInfo.
        setCellInfo(cellInfo);

        JSONObject backgroundViewInfo = mCellInfo.optJSONObject("backgroundViewInfo");
        // computeDiffAttachedView receives the previous item; a non-null result replaces it, is
        // sized to the tab height and is returned for computing.
        DynamicModuleViewItem backgroundViewItem = DMViewUtils.computeDiffAttachedView(mHoloAgent, backgroundViewInfo, viewItemForBackgroundView);
        if (backgroundViewItem != null) {
            viewItemForBackgroundView = backgroundViewItem;
            viewItemForBackgroundView.getViewItemData().height = tabHeight;
            currentViewItemList.add(backgroundViewItem);
        }

        JSONObject maskViewInfo = mCellInfo.optJSONObject("maskViewInfo");
        DynamicModuleViewItem maskViewItem = DMViewUtils.computeDiffAttachedView(mHoloAgent, maskViewInfo, viewItemForMaskView);
        if (maskViewItem != null) {
            viewItemForMaskView = maskViewItem;
            viewItemForMaskView.getViewItemData().height = tabHeight;
            currentViewItemList.add(maskViewItem);
        }

        JSONArray viewInfos = mCellInfo.optJSONArray("viewInfos");

        // Without viewInfos, tabButtonList keeps its previous buttons.
        if (viewInfos == null || viewInfos.length() == 0) {
            return currentViewItemList;
        }

        // tabButtonList is rebuilt in viewInfo order, the order that exposeItem indexes and
        // sectionRowToIndexMap values refer to.
        tabButtonList = new ArrayList<>();
        for (int i = 0; i < viewInfos.length(); i++) {

            JSONObject viewInfo = viewInfos.optJSONObject(i);
            if (viewInfo == null || viewInfo.length() == 0) {
                continue;
            }

            DynamicModuleButtonData tmpTabButtonData = null;

            String identifier = viewInfo.optString("identifier");
            if (!TextUtils.isEmpty(identifier)) {
                tmpTabButtonData = tabButtonMap.get(identifier);
            }

            // Only buttons not found by identifier get new view items sized to picassoViewWidth
            // and tabHeight and are returned for computing; reused buttons keep their earlier view
            // items and sizes.
            if (tmpTabButtonData == null) {
                tmpTabButtonData = DynamicModuleButtonData.createButtonDataByViewInfo(viewInfo);
                tmpTabButtonData.setRecommendViewWidth(picassoViewWidth);
                tmpTabButtonData.setRecommendViewHeight(tabHeight);

                currentViewItemList.addAll(tmpTabButtonData.diffViewItems());
            }

            tabButtonList.add(tmpTabButtonData);
            // Each button's current view item is appended to viewItemList, whether reused or new.
            viewItemList.add(tmpTabButtonData.getCurrentViewItem());

            if (!TextUtils.isEmpty(identifier)) {
                tabButtonMap.put(identifier, tmpTabButtonData);
            }
        }

        return currentViewItemList;
    }

    /**
     * Recomputes the averaged button width for the given tab count.
     */
    public void changeViewItemsByCount(int count) {
        // A count of zero or less would divide by zero below, so it returns early.
        if(count <= 0) {
            return;
        }
        // Only averaged widths change; an explicit tabWidth is left as it is.
        if (isAverageWidth) {
            int margin = getCellMargin() + (count - 1) * xGap;
            // Same formula as updateCellItemData: a 375 dp recycler, margin 30, xGap 10 and four
            // tabs give (375 − (30 + 3 × 10)) / 4 = 78; this local value goes to the view items
            // and does not change the picassoViewWidth field.
            int picassoViewWidth = (DMUtils.px2dipCut(mHoloAgent.getContext(), DMViewUtils.getRecyclerWidth(mHoloAgent)) - margin) / count;

            if (tabButtonList != null) {
                for (DynamicModuleButtonData buttonData : tabButtonList) {
                    List<IDynamicModuleViewItem> viewItemList = buttonData.diffViewItems();
                    for (IDynamicModuleViewItem item : viewItemList) {
                        item.getViewItemData().width = picassoViewWidth;
                    }
                }
            }
        }
    }

    @Override
    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
        // Buttons are searched first, then background, mask and tab view, so a button with the
        // same identifier wins.
        for (DynamicModuleButtonData buttonData : tabButtonList) {
            IDynamicModuleViewItem viewItem = buttonData.findPicassoViewItemByIdentifier(identifier);
            if (viewItem != null) {
                return viewItem;
            }
        }

        if (viewItemForBackgroundView != null) {
            if (identifier.equals(viewItemForBackgroundView.getViewItemData().viewInfo.optString("identifier"))) {
                return viewItemForBackgroundView;
            }
        }

        if (viewItemForMaskView != null) {
            if (identifier.equals(viewItemForMaskView.getViewItemData().viewInfo.optString("identifier"))) {
                return viewItemForMaskView;
            }
        }
        if (viewItemForTab != null) {
            if (identifier.equals(viewItemForTab.getViewItemData().viewInfo.optString("identifier"))) {
                return viewItemForTab;
            }
        }

        return null;
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly; the collections below are cloned so the copy
            // can add and remove entries on its own, while the button data inside them stay
            // shared.
            DynamicModuleTabCellItem cloneItem = (DynamicModuleTabCellItem) super.clone();

            if (cloneItem.tabButtonList != null && cloneItem.tabButtonList.size() > 0) {
                cloneItem.tabButtonList = (ArrayList) tabButtonList.clone();
            }
            if (cloneItem.tabButtonMap != null && cloneItem.tabButtonMap.size() > 0) {
                cloneItem.tabButtonMap = (HashMap) tabButtonMap.clone();
            }
            if (cloneItem.sectionRowToIndexMap != null && cloneItem.sectionRowToIndexMap.size() > 0) {
                cloneItem.sectionRowToIndexMap = (HashMap) sectionRowToIndexMap.clone();
            }
            // View items are copied through their own clone, which copies their view data.
            if (cloneItem.viewItemForTab != null) {
                cloneItem.viewItemForTab = (DynamicModuleViewItem) viewItemForTab.clone();
            }
            if (cloneItem.viewItemForBackgroundView != null) {
                cloneItem.viewItemForBackgroundView = (DynamicModuleViewItem) viewItemForBackgroundView.clone();
            }
            if (cloneItem.viewItemForMaskView != null) {
                cloneItem.viewItemForMaskView = (DynamicModuleViewItem) viewItemForMaskView.clone();
            }
            return cloneItem;
        } catch (CloneNotSupportedException e) {
            // On failure null is returned, so callers get no copy.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onExpose(int section, int row) {
        // Stored for exposeItem, which then runs for each first-screen index before the cell
        // itself is exposed.
        this.section = section;
        this.row = row;
        needExposeReset = true;

        for (Integer index : firstScreenExposeSet) {
            exposeItem(index);
        }

        exposeCell(section, row);
    }

    /**
     * Reports one button's exposure with its index, the stored section and row, its data or an
     * empty object, and the injected JS context or an empty object; an empty tabButtonList reports
     * nothing.
     */
    public void exposeItem(int index) {
        if (tabButtonList != null && tabButtonList.size() > 0) {
            DynamicModuleButtonData buttonData = tabButtonList.get(index);
            DynamicModuleViewItem currentViewItem = buttonData.getCurrentViewItem();
            DynamicModuleViewItemData viewItemData = currentViewItem.getViewItemData();

            JSONObject viewInfo = viewItemData.viewInfo;
            JSONObject params = new JSONObject();

            try {
                params.put("index", index);
                params.put("row", row);
                params.put("section", section);
                params.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                params.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
            } catch (JSONException e) {

            }
            currentViewItem.getViewItemData().exposeItemListener.onItemExpose(currentViewItem, viewItemData, params);
        }
    }
}
