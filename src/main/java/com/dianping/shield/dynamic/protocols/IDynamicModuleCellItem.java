/*
 * Contract for one dynamic cell: it holds its JSON cell info, reports whether new info still fits
 * it, returns the view items to diff, clones itself, and exposes its per-cell data.
 */
package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicModuleCellItemData;

import java.util.List;

import org.json.JSONObject;

public interface IDynamicModuleCellItem {

    void setCellInfo(JSONObject cellInfo);

    JSONObject getCellInfo();

    List<IDynamicModuleViewItem> diffViewItemsForCellInfo(JSONObject cellInfo);

    /**
     * The waterfall section reuses a cloned cell only when this returns true; otherwise it creates
     * a new cell.
     */
    boolean isAccordWithCellInfo(JSONObject cellInfo);

    void onExpose(int sectionIndex, int cellIndex);

    IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier);

    IDynamicModuleCellItem cloneCell();

    DynamicModuleCellItemData getCellItemData();
}
