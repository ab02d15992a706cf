/*
 * Grid cell with optional background and mask layers. It redraws only the parts whose data changed
 * since the previous update. update compares the incoming item with a clone of the last one it
 * stored, to decide whether to repaint the background, the mask and the grid. When the grid's view
 * infos change, it installs a new adapter that builds one wrapper view per item and a click
 * listener that sends a JSON payload to the item's listener. Container status, location processors
 * and appear/disappear events are forwarded to the inner SuperGridView.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.dppos.R;
import com.dianping.picassomodule.widget.cssgrid.GridAdapter;
import com.dianping.picassomodule.widget.cssgrid.SuperGridView;
import com.dianping.shield.dynamic.items.DynamicModuleGridCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleViewItem;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.ViewLocationChangeProcessor;
import com.dianping.shield.node.adapter.status.ElementContainerCommonInterface;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMGridView extends DMBaseMarginView {

    private SuperGridView gridView;
    private DMWrapperView bgWrapperView;
    private DMWrapperView maskWrapperView;
    /**
     * Snapshot of the last rendered item. It is null until the first update, and every change
     * check compares against it.
     */
    private DynamicModuleGridCellItem currentGridCellItem;

    public DMGridView(Context context) {
        this(context, null);
    }

    public DMGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, b.a(R.layout.pm_picasso_grid_view), this);
        gridView = findViewById(R.id.grid);
        bgWrapperView = findViewById(R.id.bg_picasso_view);
        maskWrapperView = findViewById(R.id.mask_picasso_view);
    }

    public void update(DynamicModuleGridCellItem cellItem) {
        boolean isNewGridView = isNewGridView(cellItem);
        // On the first update there is no previous item, so null is passed as the old value.
        boolean isNewMaskView = DMViewUtils.isNewBgMaskView(cellItem.viewItemForMaskView, currentGridCellItem == null ? null : currentGridCellItem.viewItemForMaskView);
        boolean isNewBgView = DMViewUtils.isNewBgMaskView(cellItem.viewItemForBackgroundView, currentGridCellItem == null ? null : currentGridCellItem.viewItemForBackgroundView);
        // The clone is stored only after the three flags are computed. Storing it first would make
        // every comparison run against the new item itself.
        currentGridCellItem = (DynamicModuleGridCellItem) cellItem.clone();
        // background view
        if (cellItem.viewItemForBackgroundView != null) {
            // Margins and the click listener are reapplied on every update. Only the expensive
            // paint depends on the change flag.
            bgWrapperView.setMarginByViewInfo(cellItem.viewItemForBackgroundView.getViewItemData().viewInfo);
            if (isNewBgView) {
                DynamicModuleViewItemData data = cellItem.viewItemForBackgroundView.getViewItemData();
                bgWrapperView.paintInput(mHoloAgent, data);
            }
            DMViewUtils.setMaskBgClickListener(bgWrapperView, cellItem.viewItemForBackgroundView);
        }
        // mask view
        if (cellItem.viewItemForMaskView != null) {
            maskWrapperView.setMarginByViewInfo(cellItem.viewItemForMaskView.getViewItemData().viewInfo);
            if (isNewMaskView) {
                DynamicModuleViewItemData data = cellItem.viewItemForMaskView.getViewItemData();
                maskWrapperView.paintInput(mHoloAgent, data);
            }
            DMViewUtils.setMaskBgClickListener(maskWrapperView, cellItem.viewItemForMaskView);
        }

        // When viewInfos is missing, empty or unchanged, the existing adapter, listener and
        // background styling stay as they are. This is because updateCommon runs only inside this
        // branch.
        if (isNewGridView) {

            updateCommon(cellItem);
            // Final copies captured by the anonymous adapter and listener. They keep this update's
            // list even after later updates that do not rebuild the grid.
            final DynamicModuleGridCellItem gridCellItem = cellItem;
            gridView.setGridDrawInfo(cellItem.gridDrawInfo);
            final List<DynamicModuleViewItem> viewItemList = cellItem.viewItemList;

            gridView.setAdapter(new GridAdapter<DynamicModuleViewItem>(viewItemList) {
                @Override
                public View getView(int position) {
                    DynamicModuleViewItem item = viewItemList.get(position);
                    // A new wrapper is inflated for each position. gridView supplies the layout
                    // params, but false leaves attaching to the grid itself.
                    DMWrapperView wrapperView = (DMWrapperView) LayoutInflater.from(DMGridView.this.getContext()).inflate(b.a(R.layout.pm_picasso_view_item), gridView, false);
                    // Uses the item's selectionStyle field rather than the cellInfo JSON that
                    // updateCommon reads.
                    if (SELECTION_STYLE_DEFAULT == gridCellItem.selectionStyle) {
                        wrapperView.setBackground(DMGridView.this.getContext().getResources().getDrawable(b.a(R.drawable.pm_table_view_item)));
                    }

                    // optJSONObject returns null when gridItemInfo is absent, and that null is
                    // passed on unchanged.
                    JSONObject gridItemOffset = item.getViewItemData().viewInfo.optJSONObject("gridItemInfo");
                    wrapperView.setMarginByGridItemInfo(gridItemOffset);
                    wrapperView.paintInput(mHoloAgent, item.getViewItemData());

                    DMViewUtils.setPicassoViewParentClip(wrapperView, gridView);
                    return wrapperView;
                }
            });

            gridView.setOnItemClickListener(new SuperGridView.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    DynamicModuleViewItem item = viewItemList.get(position);
                    DynamicModuleViewItemData data = item.getViewItemData();
                    JSONObject viewInfo = data.viewInfo;

                    // Payload for the item's listener. For example, a tap on position 2 of a cell
                    // at section 1, row 0 sends index 2, row 0, section 1, plus data and context.
                    JSONObject itemJS = new JSONObject();
                    try {
                        itemJS.put("index", position);
                        // row and section are read when the tap happens, not when the listener is
                        // created.
                        itemJS.put("row", row);
                        itemJS.put("section", section);
                        // A missing "data" or jsContextInject is replaced with an empty object, so
                        // the keys are always present.
                        itemJS.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                        itemJS.put("context", data.jsContextInject != null ? data.jsContextInject : new JSONObject());
                    } catch (JSONException jsonException) {
                    }

                    item.getViewItemData().clickItemListener.onItemClick(item, data, itemJS);
                }
            });
        }
    }

    /**
     * An empty or missing viewInfos array counts as "not new", even on the first update. An empty
     * cell therefore never builds an adapter.
     */
    private boolean isNewGridView(DynamicModuleGridCellItem cellItem) {
        JSONArray array = cellItem.getCellInfo().optJSONArray("viewInfos");
        if (array == null || array.length() == 0) {
            return false;
        } else {
            if (currentGridCellItem == null) {
                return true;
            } else {
                JSONArray oldArray = currentGridCellItem.getCellInfo().optJSONArray("viewInfos");
                return DMViewUtils.isNewViewInfos(oldArray, array);
            }
        }
    }

    @Override
    public ElementContainerCommonInterface getContainerView() {
        // Exposes the inner grid so item-level status and location tracking reach the grid's
        // children.
        return gridView;
    }

    @Override
    public void updateViewLocationProcessors(ArrayList<ViewLocationChangeProcessor<?>> processors) {
        gridView.setViewLocationProcessors(processors);
    }

    @Override
    public void onAppear(@NotNull ScrollDirection scrollDirection, @Nullable Object verticalPositionKey) {
        super.onAppear(scrollDirection, verticalPositionKey);

        // Forwarded after the base no-op so the grid can pass appear events on to its items.
        gridView.onAppear(scrollDirection, verticalPositionKey);
    }

    @Override
    public void onDisappear(@NotNull ScrollDirection scrollDirection, @Nullable Object verticalPositionKey) {
        super.onDisappear(scrollDirection, verticalPositionKey);

        gridView.onDisappear(scrollDirection, verticalPositionKey);
    }
}
