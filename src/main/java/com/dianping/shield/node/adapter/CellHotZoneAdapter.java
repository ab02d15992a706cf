/*
 * Maps node hot zones to section/row cell positions and reports them to a bound CellFeature.
 * dispatchHotZones converts each node to a CellInfo and wraps it with its location in a
 * CellHotZone. When the feature's cell list is non-empty, only zones lying within a range spanned
 * by consecutive entries of that list are reported; otherwise all of them are. bindFeature must
 * run first, because it supplies the cell list that is read and appended to here.
 */
package com.dianping.shield.node.adapter;

import android.util.Log;

import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.CellFeature;
import com.dianping.shield.node.adapter.hotzone.CellHotZone;
import com.dianping.shield.node.adapter.hotzone.HotZoneItem;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.StatusHost;
import com.dianping.shield.node.cellnode.CellNode;
import com.dianping.shield.node.cellnode.CellRecord;

import java.util.ArrayList;

public class CellHotZoneAdapter extends BaseHotZoneAdapter {

    protected CellFeature feature;
    protected ArrayList<CellHotZone> hotZoneCells = new ArrayList<>();
    protected ArrayList<CellHotZone> visibleHotZoneCells = new ArrayList<>();
    /**
     * Held by reference from feature.getCellInfos(); the trailing end marker is appended to this
     * same list.
     */
    protected ArrayList<CellInfo> cellInfos;
    // 是否已追加末尾的CellInfo
    protected boolean cellsInitialized = false;

    public CellHotZoneAdapter(StatusHost statusHost) {
        super(statusHost);
    }

    public void bindFeature(CellFeature feature) {
        this.feature = feature;
        cellInfos = feature.getCellInfos();
    }


    private CellInfo getCellInfo(CellNode node) {
        int row = node.row.getRowIndex();
        int section = node.row.section.getSectionIndex();
        return createCellInfo(section, row);
    }

    /**
     * Row -1 maps to HEADER, row -2 to FOOTER and any row of 0 or more to NORMAL; any other
     * negative row leaves the type null.
     */
    private CellInfo createCellInfo(int section, int row) {
        CellType cellType = null;
        if (row >= 0) {
            cellType = CellType.NORMAL;
        } else if (row == -1) {
            cellType = CellType.HEADER;
        } else if (row == -2) {
            cellType = CellType.FOOTER;
        }
        return new CellInfo(section, row, cellType);
    }

    /**
     * Treats the list as consecutive pairs of bounds. For entries (1,2) and (3,0), cell (2,5)
     * matches because its section lies between 1 and 3, it is not before row 2 of section 1, and
     * it is not after row 0 of section 3. A list with a single entry runs no iterations and never
     * matches.
     */
    private boolean containsCell(ArrayList<CellInfo> selectCellInfos, CellInfo cellInfo) {
        if (selectCellInfos.size() == 0) {
            return false;
        }
        for (int i = 0; i < selectCellInfos.size() - 1; i++) {
            CellInfo cellInfoBegin = selectCellInfos.get(i);
            CellInfo cellInfoEnd = selectCellInfos.get(i + 1);
            if (cellInfo.section < cellInfoBegin.section || cellInfo.section > cellInfoEnd.section) {
                continue;
            }
            if ((cellInfo.section == cellInfoBegin.section && cellInfo.row < cellInfoBegin.row)
                    || (cellInfo.section == cellInfoEnd.section && cellInfo.row > cellInfoEnd.row)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Appends an end marker at the last row of the last section of the node's CellRecord, using
     * row 0 when that section has no rows, so that a lone start entry becomes a start/end pair.
     * Setting the flag stops the marker from being appended again.
     */
    private void addTrailingCellInfo(CellNode firstCell) {
        CellRecord cellRecord = firstCell.row.section.cell;
        int section = cellRecord.sections.size() - 1;
        int row = cellRecord.getSection(section).rows.size() > 0 ? cellRecord.getSection(section).rows.size() - 1 : 0;
        cellInfos.add(createCellInfo(section, row));
        cellsInitialized = true;
    }

    @Override
    public void dispatchHotZones(ArrayList<HotZoneItem> hotZoneItems, ScrollDirection scrollDirection) {
        if (hotZoneItems.size() == 0 || feature == null) {
            return;
        }
        hotZoneCells.clear();
        visibleHotZoneCells.clear();
        for (int i = 0; i < hotZoneItems.size(); i++) {
            HotZoneLocation location = hotZoneItems.get(i).location;

            CellNode cellNode = hotZoneItems.get(i).node;
            if (cellNode == null) {
                break;
            }
            CellInfo cellInfo = getCellInfo(cellNode);
            CellHotZone cell = new CellHotZone(cellInfo, location);
            // With only one entry, containsCell can never match, so the end marker is added first
            // to give that entry a range.
            if (!cellsInitialized && cellInfos.size() == 1) {
                addTrailingCellInfo(cellNode);
            }
            if (containsCell(cellInfos, cellInfo)) {
                // Covers lists that already had two or more entries and matched before any marker
                // was appended.
                if (!cellsInitialized){
                    addTrailingCellInfo(cellNode);
                }
                visibleHotZoneCells.add(cell);
            }
            hotZoneCells.add(cell);
            Log.d("tab", "--------------前" +
                    "indexsection" + cell.cellInfo.section + "row" + cell.cellInfo.row + "Location" + cell.location);
        }

        // A non-empty cell list acts as a filter; an empty one means every hot zone is reported.
        if (cellInfos.size() > 0) {
            feature.onCellHotZoneChanged(visibleHotZoneCells, scrollDirection);
        } else {
            feature.onCellHotZoneChanged(hotZoneCells, scrollDirection);
        }
    }
}
