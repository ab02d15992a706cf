/*
 * Turns a grid cell's JSON description into a CSS-grid style layout and keeps one dynamic view
 * item per grid slot, each sized from that layout. updateCellItemData reads the cell info into a
 * GridDescription, converting dip lengths to px, and builds gridDrawInfo from it. When the first
 * view's data carries a viewHeight, that value seeds slot 0 with a recommended height.
 * diffViewItemsForCellInfo then walks viewInfos in order, reuses view items cached in viewItemMap
 * by identifier, and copies each slot's computed size back in dip. It also wires a listener so
 * that once the first slot without a height reports its input height, later slots, the background
 * and the mask are resized. Both methods index slots by position in viewInfos, so slot i of
 * gridDrawInfo corresponds to viewInfos entry i.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picassomodule.widget.cssgrid.GridDescription;
import com.dianping.picassomodule.widget.cssgrid.GridDrawInfo;
import com.dianping.picassomodule.widget.cssgrid.GridItemDescription;
import com.dianping.picassomodule.widget.cssgrid.GridItemDrawInfo;
import com.dianping.picassomodule.widget.cssgrid.GridSeperationLineDescription;
import com.dianping.picassomodule.widget.cssgrid.GridTemplateDescription;
import com.dianping.shield.dynamic.objects.DynamicModuleCellItemData;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicModuleGridCellItem extends DynamicModuleContainerBaseCellItem implements Cloneable{

    /**
     * Suffix marking a track size in gridColWidths or gridRowHeights as a percentage; the number
     * before it becomes the template value, so "25%" yields 25 with percentage style.
     */
    public static final String PERCENT = "%";
    
    /**
     * Suffix marking a track size as a weight, so "2fr" yields weight 2; it is tested only after
     * PERCENT, so a string containing both is read as a percentage.
     */
    public static final String WEIGHT_FR = "fr";
    
    /**
     * Returned by getIndexForRecommendHeight when no slot has a zero height, which turns off both
     * the second compute step and the height listener in diffViewItemsForCellInfo.
     */
    public static final int NO_EXIST_INDEX_FOR_RECOMMEND_HEIGHT = -1;

    /**
     * The background item here and the mask item below are replaced only when
     * DMViewUtils.computeDiffAttachedView returns a new item, and are resized to the grid height
     * once the recommended slot reports its input height.
     */
    public DynamicModuleViewItem viewItemForBackgroundView;

    public DynamicModuleViewItem viewItemForMaskView;
    
    /**
     * Layout built from the last GridDescription; its mGridItemDrawInfos array holds per-slot
     * pixel sizes indexed like viewInfos.
     */
    public GridDrawInfo gridDrawInfo;
    
    /**
     * View items from earlier diffs keyed by identifier, so a view keeps its item across
     * refreshes; entries without an identifier are not stored, and nothing in this class removes
     * entries.
     */
    HashMap<String,DynamicModuleViewItem> viewItemMap;
    
    /**
     * Read from gridSelectionStyle on each updateCellItemData call; it is 0 when the key is
     * absent.
     */
    public int selectionStyle;

    public DynamicModuleGridCellItem(HoloAgent agent) {
        super(agent);
        mCellItemData = new DynamicModuleCellItemData();
        viewItemMap = new HashMap<>();
    }

    /**
     * Rebuilds gridDrawInfo from mCellInfo; a dip value in the JSON goes through ViewUtils.dip2px,
     * so an xGap of 8 at density 2 becomes 16 px.
     */
    @Override
    public void updateCellItemData() {
        selectionStyle = mCellInfo.optInt("gridSelectionStyle");

        GridDescription gridDescription = new GridDescription();
        gridDescription.width = DMViewUtils.getRecyclerWidth(mHoloAgent);
        // Height is assigned only when the key exists, so an absent height leaves the
        // GridDescription default instead of forcing 0.
        if (mCellInfo.has("height")) {
            gridDescription.height = ViewUtils.dip2px(mHoloAgent.getContext(), mCellInfo.optInt("height"));
        }
        gridDescription.xGap = ViewUtils.dip2px(mHoloAgent.getContext(), mCellInfo.optInt("xGap"));
        gridDescription.yGap = ViewUtils.dip2px(mHoloAgent.getContext(), mCellInfo.optInt("yGap"));
        gridDescription.leftMargin = ViewUtils.dip2px(mHoloAgent.getContext(), getLeftCellMargin());
        gridDescription.rightMargin = ViewUtils.dip2px(mHoloAgent.getContext(), getRightCellMargin());
        gridDescription.topMargin = ViewUtils.dip2px(mHoloAgent.getContext(), getTopCellMargin());
        gridDescription.bottomMargin = ViewUtils.dip2px(mHoloAgent.getContext(), getBottomCellMargin());
        // A missing or non-positive colCount falls back to a single column; rowCount gets no such
        // guard and stays 0 when absent.
        int colCount = mCellInfo.optInt("colCount");
        if (colCount <= 0){
            colCount = 1;
        }
        gridDescription.columnCount = colCount;
        gridDescription.rowCount = mCellInfo.optInt("rowCount");
        // The line style is picked by ordinal from GridSeperationLineStyle.values(), so
        // gridSeparatorLineStyle 0 selects the first declared style.
        gridDescription.gridSeperationLineDescription = new GridSeperationLineDescription(mCellInfo.optString("gridSeparatorLineColor"),
                GridSeperationLineDescription.GridSeperationLineStyle.values()[mCellInfo.optInt("gridSeparatorLineStyle")]);
        JSONArray viewInfos = mCellInfo.optJSONArray("viewInfos");
        ArrayList<GridItemDescription> gridItemDescriptions = new ArrayList<>();
        if (viewInfos != null && viewInfos.length() > 0) {
            // One GridItemDescription is added per viewInfos entry, including entries that are
            // null or lack gridItemInfo, which keeps this list index-aligned with viewInfos.
            for (int i = 0; i < viewInfos.length(); i++) {
                //划重点，gridItemInfo，有没有都行
                if (viewInfos.optJSONObject(i) == null || !viewInfos.optJSONObject(i).has("gridItemInfo")) {
                    gridItemDescriptions.add(new GridItemDescription());
                    continue;
                }
                JSONObject gridItemInfo = viewInfos.optJSONObject(i).optJSONObject("gridItemInfo");
                String gridAreaTag = gridItemInfo.optString("gridAreaTag");
                JSONObject marginInfo = gridItemInfo.optJSONObject("marginInfo");
                //若没有配置gridAreaTag，则用rowStart，colStart，rowSpan，colSpan表示位置关系
                if (TextUtils.isEmpty(gridAreaTag)) {
                    if (marginInfo != null) {
                        gridItemDescriptions.add(new GridItemDescription(
                                gridItemInfo.optInt("rowStart", -1),
                                gridItemInfo.optInt("colStart", -1),
                                gridItemInfo.optInt("rowSpan", 1),
                                gridItemInfo.optInt("colSpan", 1),
                                ViewUtils.dip2px(mHoloAgent.getContext(), marginInfo.optInt("leftMargin")),
                                ViewUtils.dip2px(mHoloAgent.getContext(), marginInfo.optInt("topMargin")),
                                ViewUtils.dip2px(mHoloAgent.getContext(), marginInfo.optInt("rightMargin")),
                                ViewUtils.dip2px(mHoloAgent.getContext(), marginInfo.optInt("bottomMargin"))
                        ));
                    } else {
                        gridItemDescriptions.add(new GridItemDescription(
                                gridItemInfo.optInt("rowStart", -1),
                                gridItemInfo.optInt("colStart", -1),
                                gridItemInfo.optInt("rowSpan", 1),
                                gridItemInfo.optInt("colSpan", 1),
                                0,
                                0,
                                0,
                                0
                        ));
                    }
                } else {
                    if (marginInfo != null) {
                        gridItemDescriptions.add(new GridItemDescription(
                                gridItemInfo.optString("gridAreaTag"),
                                gridItemInfo.optInt("rowStart", -1),
                                gridItemInfo.optInt("colStart", -1),
                                gridItemInfo.optInt("rowSpan", 1),
                                gridItemInfo.optInt("colSpan", 1),
                                ViewUtils.dip2px(mHoloAgent.getContext(), marginInfo.optInt("leftMargin")),
                                ViewUtils.dip2px(mHoloAgent.getContext(), marginInfo.optInt("topMargin")),
                                ViewUtils.dip2px(mHoloAgent.getContext(), marginInfo.optInt("rightMargin")),
                                ViewUtils.dip2px(mHoloAgent.getContext(), marginInfo.optInt("bottomMargin"))
                        ));
                    } else {
                        gridItemDescriptions.add(new GridItemDescription(
                                gridItemInfo.optString("gridAreaTag"),
                                gridItemInfo.optInt("rowStart", -1),
                                gridItemInfo.optInt("colStart", -1),
                                gridItemInfo.optInt("rowSpan", 1),
                                gridItemInfo.optInt("colSpan", 1),
                                0,
                                0,
                                0,
                                0
                        ));
                    }
                }
            }
        }
        gridDescription.gridItemDescription = gridItemDescriptions;

        ArrayList<GridTemplateDescription> gridColumns = new ArrayList<>();
        // Each width is a string: "25%" becomes percentage 25, "1fr" weight 1, and a plain number
        // such as "80" a pixel width of dip2px(80); text before the suffix that is not a number
        // makes Float.valueOf throw NumberFormatException.
        JSONArray columnArray = mCellInfo.optJSONArray("gridColWidths");
        if (columnArray != null) {
            for (int j = 0; j < columnArray.length(); j++) {
                String columnWidth = columnArray.optString(j);
                if (columnWidth.contains(PERCENT)) {
                    gridColumns.add(new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE, Float.valueOf(columnWidth.substring(0, columnWidth.indexOf(PERCENT)))));
                } else if (columnWidth.contains(WEIGHT_FR)) {
                    gridColumns.add(new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT, Float.valueOf(columnWidth.substring(0, columnWidth.indexOf(WEIGHT_FR)))));
                } else {
                    gridColumns.add(new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL, ViewUtils.dip2px(mHoloAgent.getContext(), Float.valueOf(columnWidth))));
                }
            }
        }
        gridDescription.gridTemplateDescriptionColumnWidth = gridColumns;

        ArrayList<GridTemplateDescription> gridRows = new ArrayList<>();
        // Row heights accept the same three forms as column widths and are parsed the same way.
        JSONArray rowArray = mCellInfo.optJSONArray("gridRowHeights");
        if (rowArray != null) {
            for (int k = 0; k < rowArray.length(); k++) {
                String rowHeight = rowArray.optString(k);
                if (rowHeight.contains(PERCENT)) {
                    gridRows.add(new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE, Float.valueOf(rowHeight.substring(0, rowHeight.indexOf(PERCENT)))));
                } else if (rowHeight.contains(WEIGHT_FR)) {
                    gridRows.add(new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT, Float.valueOf(rowHeight.substring(0, rowHeight.indexOf(WEIGHT_FR)))));
                } else {
                    gridRows.add(new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL, ViewUtils.dip2px(mHoloAgent.getContext(), Float.valueOf(rowHeight))));
                }
            }
        }
        gridDescription.gridTemplateDescriptionRowHeight = gridRows;

        // gridAreas is a matrix of area tags, row by row; a row that is not a JSON array stays
        // null, and an absent or empty gridAreas leaves gridAreasDescription unset.
        JSONArray gridAreasInfo = mCellInfo.optJSONArray("gridAreas");
        if (gridAreasInfo != null && gridAreasInfo.length() > 0) {
            String[][] gridAreas = new String[gridAreasInfo.length()][];
            for (int i = 0; i < gridAreasInfo.length(); i++) {
                JSONArray gridAreaLineInfo = gridAreasInfo.optJSONArray(i);
                if (gridAreaLineInfo != null) {
                    gridAreas[i] = new String[gridAreaLineInfo.length()];
                    for (int j = 0; j < gridAreaLineInfo.length(); j++) {
                        gridAreas[i][j] = gridAreaLineInfo.optString(j);
                    }
                }
            }
            gridDescription.gridAreasDescription = gridAreas;
        }

        // A new GridDrawInfo replaces the previous one, so recommended heights set on the old
        // instance do not carry over.
        gridDrawInfo = new GridDrawInfo(gridDescription);
        //最小化重计算量，采取外层推荐高度作为首次计算的依据
        try {
            // Only the first view's data.viewHeight seeds slot 0, and a value of 0 or less is
            // ignored; a missing viewInfos, first entry or data object ends in the empty catch
            // with no recommendation set.
            JSONObject recommendViewInfo = viewInfos.optJSONObject(0);
            JSONObject data = recommendViewInfo.optJSONObject("data");
            int recommendHeight = data.optInt("viewHeight");
            if (recommendHeight > 0){
                gridDrawInfo.setGridItemRecommend(0, ViewUtils.dip2px(mHoloAgent.getContext(), recommendHeight));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public DynamicModuleCellItemData getCellItemData() {
        return mCellItemData;
    }

    /**
     * Stores the new cell info and returns the items whose views must be created: slots that
     * needed a new item, plus a replaced background or mask; viewItemList is rebuilt from the
     * non-null entries in order.
     */
    @Override
    public List<IDynamicModuleViewItem> diffViewItemsForCellInfo(JSONObject newCellInfo) {
        setCellInfo(newCellInfo);
        List<IDynamicModuleViewItem> updateViewItems = new ArrayList<>();

        JSONArray viewInfos = mCellInfo.optJSONArray("viewInfos");
        //此处值得优化，每次刷新也没必要所有的grid都去计算一次
        if (viewInfos != null && viewInfos.length() != 0) {
            GridItemDrawInfo[] gridItemDrawInfos = gridDrawInfo.mGridItemDrawInfos;
            // The first slot laid out with height 0 is the one whose measured input height is
            // later fed back as its recommendation; for example, if slot 0 has a height and slot 1
            // does not, index 1 is chosen.
            int indexForRecommendHeight = getIndexForRecommendHeight(gridItemDrawInfos);
            viewItemList = new ArrayList<>();
            for (int i = 0; i < viewInfos.length(); i++) {
                JSONObject viewInfo = viewInfos.optJSONObject(i);
                if (viewInfo == null) {
                    continue;
                }
                String identifier = viewInfo.optString("identifier");
                //先获取之间的viewItem
                DynamicModuleViewItem viewItem = null;
                if (!TextUtils.isEmpty(identifier)){
                    viewItem = viewItemMap.get(identifier);
                }
                //如果需要重新创建view，这个重新创建view的viewItem是要在cell刷新的时候干掉旧的view
                if (DMViewUtils.checkNeedRecreateViewItem(viewItem, viewInfo)) {
                    viewItem = createViewItemForViewInfo(viewInfo);
                    updateViewItems.add(viewItem);
                }
                //必须在所有的父节点都计算完成后才进行子节点的计算，即所有的视图都有一个可供参考的高度，计算的第一级为滚动方向的高度
                if (i > indexForRecommendHeight && indexForRecommendHeight != NO_EXIST_INDEX_FOR_RECOMMEND_HEIGHT) {
                    viewItem.getViewItemData().computeStep = DMConstant.VCViewComputeStep.Second;
                }

                // Pixel sizes are converted back to dip using slot index i directly, which relies
                // on gridDrawInfo holding one entry per viewInfos entry.
                viewItem.getViewItemData().width = DMUtils.px2dipCut(mHoloAgent.getContext(), gridItemDrawInfos[i].mViewWidth);
                viewItem.getViewItemData().height = DMUtils.px2dipCut(mHoloAgent.getContext(), gridItemDrawInfos[i].mViewHeight);
                viewItemList.add(viewItem);
                // Storing by identifier lets the next diff reuse this item; a later entry with the
                // same identifier overwrites an earlier one.
                if (!TextUtils.isEmpty(identifier)) {
                    viewItemMap.put(identifier, viewItem);
                }
            }

            JSONObject backgroundViewInfo = mCellInfo.optJSONObject("backgroundViewInfo");
            // A non-null result replaces the current background item and is reported; null keeps
            // the current item unreported. The mask below follows the same rule.
            DynamicModuleViewItem backgroundViewItem = DMViewUtils.computeDiffAttachedView(mHoloAgent, backgroundViewInfo, viewItemForBackgroundView);
            if (backgroundViewItem != null) {
                viewItemForBackgroundView = backgroundViewItem;
                updateViewItems.add(backgroundViewItem);
            }

            JSONObject maskViewInfo = mCellInfo.optJSONObject("maskViewInfo");
            DynamicModuleViewItem maskViewItem = DMViewUtils.computeDiffAttachedView(mHoloAgent, maskViewInfo, viewItemForMaskView);
            if (maskViewItem != null) {
                viewItemForMaskView = maskViewItem;
                updateViewItems.add(maskViewItem);
            }

            // The listener is attached only when some slot still lacks a height and that slot's
            // index falls inside viewItemList.
            if (indexForRecommendHeight >= 0 && indexForRecommendHeight < viewItemList.size()) {
                final DynamicModuleViewItem recommendViewForSecondCompute = viewItemList.get(indexForRecommendHeight);
                // When the recommended view reports its input height, that dip value is set in px
                // as the slot's recommendation; heights from that index onward are then re-read
                // from gridDrawInfo, and the background and mask are fitted to the total grid
                // height in dip.
                recommendViewForSecondCompute.setComputeViewInputListener(new ComputeViewInputListener() {
                    @Override
                    public void onComputeViewInputSuccess() {
                        gridDrawInfo.setGridItemRecommend(indexForRecommendHeight, ViewUtils.dip2px(mHoloAgent.getContext(), recommendViewForSecondCompute.getViewItemData().viewData.getInputHeight()));
                        GridItemDrawInfo[] gridItemDrawInfos = gridDrawInfo.mGridItemDrawInfos;
                        for (int i = indexForRecommendHeight; i < viewInfos.length(); i++) {
                            viewItemList.get(i).getViewItemData().height = DMUtils.px2dipCut(mHoloAgent.getContext(), gridItemDrawInfos[i].mViewHeight);
                        }
                        if (viewItemForBackgroundView != null) {
                            viewItemForBackgroundView.adjustInputHeightByFixedMargin(mHoloAgent, ViewUtils.px2dip(mHoloAgent.getContext(),gridDrawInfo.getGridHeight()));
                        }
                        if (viewItemForMaskView != null) {
                            viewItemForMaskView.adjustInputHeightByFixedMargin(mHoloAgent, ViewUtils.px2dip(mHoloAgent.getContext(), gridDrawInfo.getGridHeight()));
                        }
                    }
                });
                //假如存在"height"这个字段，需主动处理一遍
                if (recommendViewForSecondCompute.getViewItemData().hasInput()){
                    recommendViewForSecondCompute.getViewItemData().computeViewInputListener.onComputeViewInputSuccess();
                }
            }
        }

        return updateViewItems;
    }

    /**
     * Linear scan for the first slot whose laid-out height is exactly 0; an empty array or all
     * nonzero heights give NO_EXIST_INDEX_FOR_RECOMMEND_HEIGHT.
     */
    private int getIndexForRecommendHeight(GridItemDrawInfo[] gridItemDrawInfos) {
        for (int i = 0; i < gridItemDrawInfos.length; i++) {
            if (gridItemDrawInfos[i].mViewHeight == 0) {
                return i;
            }
        }
        return NO_EXIST_INDEX_FOR_RECOMMEND_HEIGHT;
    }

    /**
     * Builds a new item and loads the view info into its data; diffViewItemsForCellInfo sets its
     * width and height afterwards.
     */
    private DynamicModuleViewItem createViewItemForViewInfo(JSONObject viewInfo) {
        DynamicModuleViewItem datailContainerViewItem = new DynamicModuleViewItem();
        datailContainerViewItem.getViewItemData().updateViewInfo(viewInfo);
        return datailContainerViewItem;
    }

    /**
     * Reports exposure for the background and the mask before the cell itself.
     */
    @Override
    public void onExpose(int section, int row) {
        DMViewUtils.exposeBgMaskView(viewItemForBackgroundView, section, row, mHoloAgent.getContext());
        DMViewUtils.exposeBgMaskView(viewItemForMaskView, section, row, mHoloAgent.getContext());
        exposeCell(section, row);
    }

    //查找该cell中是否存在这个identifier对应的view(目前会检索所有的，后期可以优化)
    @Override
    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
        // Grid slots are searched first, then the background, then the mask, so a slot that shares
        // an identifier with an attached view wins; identifier must not be null because equals is
        // called on it.
        for (DynamicModuleViewItem viewItem : viewItemList) {
            if (identifier.equals(viewItem.getViewItemData().viewInfo.optString("identifier"))) {
                return viewItem;
            }
        }
        if (viewItemForBackgroundView != null && identifier.equals(viewItemForBackgroundView.getViewItemData().viewInfo.optString("identifier"))) {
            return viewItemForBackgroundView;
        } else if (viewItemForMaskView != null && identifier.equals(viewItemForMaskView.getViewItemData().viewInfo.optString("identifier"))) {
            return viewItemForMaskView;
        }
        return null;
    }

    /**
     * The copy gets its own cloned gridDrawInfo, background and mask; viewItemList and viewItemMap
     * become new containers that hold the same view items as this cell. Null is returned if
     * cloning is refused.
     */
    @Override
    public Object clone(){
        DynamicModuleGridCellItem cellItem = null;
        try{
            cellItem = (DynamicModuleGridCellItem)super.clone();
            if (cellItem.gridDrawInfo != null){
                cellItem.gridDrawInfo = (GridDrawInfo) gridDrawInfo.clone();
            }
            if (viewItemList != null) {
                cellItem.viewItemList = (ArrayList<DynamicModuleViewItem>) viewItemList.clone();
            }
            if (viewItemMap != null){
                cellItem.viewItemMap = (HashMap<String, DynamicModuleViewItem>) viewItemMap.clone();
            }
            if(viewItemForBackgroundView != null)
                cellItem.viewItemForBackgroundView = (DynamicModuleViewItem) viewItemForBackgroundView.clone();
            if(viewItemForMaskView != null)
                cellItem.viewItemForMaskView = (DynamicModuleViewItem) viewItemForMaskView.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
            return null;
        }
        return cellItem;
    }

}
