/*
 * Turns a GridDescription into drawable grid geometry. Items are placed into a row-by-column
 * occupancy matrix, and every column and row track is sized from pixel, percentage or weight
 * templates. Each item's area and view rectangle, and each cell's separator lines, are then
 * derived from those sizes. The constructor runs the chain in a fixed order, each step reading
 * fields the step before wrote. Without a fixed grid height, items on content-sized rows are
 * flagged, and setGridItemRecommend later takes a measured view height to resize rows, rectangles
 * and separators while keeping the placement. getGridWidth and getGridHeight sum the final tracks.
 */
package com.dianping.picassomodule.widget.cssgrid;

import com.meituan.android.paladin.b;

import java.util.Arrays;

/**
 * All computed state sits in public fields that callers read after construction;
 * setGridItemRecommend recomputes sizes, rectangles and separators in place on the same objects.
 */
public class GridDrawInfo implements Cloneable{
    /**
     * Input description; antiHandleGirdDescription writes row and column counts and each item's
     * start indices and spans back into it, so the caller's object changes during construction.
     */
    public GridDescription mGridDescription;
    /**
     * Number of item descriptions; stays 0 when the list is null or empty, which makes the
     * constructor skip every layout step.
     */
    public int mGridItemCount = 0;

    /**
     * Parallel to gridItemDescription: entry i holds the placed position, area and view size of
     * item i, and mValid is false when the item found no room in the matrix.
     */
    public GridItemDrawInfo[] mGridItemDrawInfos;
    /**
     * Indexed [row][column]; a cell's index is 0 when empty or the item position plus one, so
     * index 3 means item 2. Separator flags and line coordinates are also stored per cell.
     */
    public GridCubeInfo[][] mGridCubeInfos;
    /**
     * Row count after placement: the configured row count when positive, otherwise derived and
     * trimmed in calcGridItemDistribute.
     */
    public int mRealRowCount = 0;
    public int mRealColumnCount = 0;

    /**
     * One entry per column, and per row in the next field, pairing a template description with its
     * computed size in gridTemplateSize.
     */
    public GridTemplateDrawInfo[] mGridTemplateColumnWidthDrawInfos;
    public GridTemplateDrawInfo[] mGridTemplateRowHeightDrawInfos;
    /**
     * Set by calcGridTemplateRowHeight when, without a fixed grid height, some item covers a row
     * whose size depends on a not yet measured view height; only that method reads it.
     */
    private boolean mNeedRecommend = false;

    static {
        b.a("0493f74f802512f188d12dc3335b46b3");
    }

    /**
     * A null description leaves every array null and both counts at zero. Item draw infos are
     * allocated before antiHandleGirdDescription because that step loops over mGridItemCount.
     */
    public GridDrawInfo(GridDescription gridDescription) {
        mGridDescription = gridDescription;
        if (mGridDescription != null) {
            if (mGridDescription.gridItemDescription != null && mGridDescription.gridItemDescription.size() > 0) {
                mGridItemCount = mGridDescription.gridItemDescription.size();
                mGridItemDrawInfos = new GridItemDrawInfo[mGridItemCount];
                for (int i = 0; i < mGridItemCount; i++) {
                    mGridItemDrawInfos[i] = new GridItemDrawInfo();
                }
            }

            // Must run before the counts are read below, since a named-area table overwrites
            // rowCount and columnCount.
            antiHandleGirdDescription();

            // A non-positive column count falls back to a single column, so placement always has
            // at least one column.
            if (mGridDescription.columnCount > 0) {
                mRealColumnCount = mGridDescription.columnCount;
            } else {
                mRealColumnCount = 1;
            }
            // A row count of 0 stays 0 here and tells calcGridItemDistribute to derive the row
            // count from the items.
            if (mGridDescription.rowCount > 0) {
                mRealRowCount = mGridDescription.rowCount;
            }
            // Order matters: track objects need the mRealRowCount that placement sets, sizes need
            // the track objects, rectangles need sizes, and separators need cells and sizes.
            // Passing -1, -1 selects the first, unmeasured row-height pass.
            if (mGridItemCount > 0 && mRealColumnCount > 0) {
                calcGridItemDistribute();
                initGridTemplateDrawInfo();
                calcGridTemplate(-1, -1);
                calcGridItemDrawInfo();
                calcGridCubeSeperateLineDrawInfo();
            }
        }
    }

    /**
     * Takes an item index and the measured height of its view, and reruns track sizing, rectangles
     * and separators while keeping the placement. Requires a grid built with at least one item,
     * because the track arrays are only created then. An out-of-range index or non-positive height
     * leaves row sizes unchanged, but rectangles and separators are still recomputed from them.
     */
    public void setGridItemRecommend(int index, float height) {
        calcGridTemplate(index, height);
        calcGridItemDrawInfo();
        calcGridCubeSeperateLineDrawInfo();
    }

    //处理antiStyle样式转化为colstart row等属性
    private void antiHandleGirdDescription() {

        // Without a named-area table, the item descriptions keep their own start indices and
        // spans.
        if (mGridDescription.gridAreasDescription == null) return;

        // Row 0's length becomes the column count for the whole table, and every row is read up to
        // that length.
        int rowCount = mGridDescription.gridAreasDescription.length;
        int columnCount = mGridDescription.gridAreasDescription[0].length;

        mGridDescription.rowCount = rowCount;
        mGridDescription.columnCount = columnCount;

        // For each item, the first cell holding its tag in row-major order gives its top-left
        // corner and the last such cell gives its bottom-right corner; the spans cover the box
        // between them. Example: rows {a,a,b} and {a,a,c} give tag a a start of (0,0), an end of
        // (1,1), a row span of 2 and a column span of 2.
        for (int i = 0; i < mGridItemCount; i++) {
            String itemTag = mGridDescription.gridItemDescription.get(i).mGridAreaTag;
            int realRowIndex = -1;
            int realColumnIndex = -1;
            int realEndRowIndex = -1;
            int realEndColumnIndex = -1;

            // The inner break only leaves the column loop; this check stops the row loop once a
            // match has been recorded.
            for (int x = 0; x < rowCount; x ++) {
                for (int y = 0; y < columnCount; y++) {
                    if (mGridDescription.gridAreasDescription[x][y].equals(itemTag)) {
                        realRowIndex = x;
                        realColumnIndex = y;
                        break;
                    }
                }
                if (realRowIndex != -1 && realColumnIndex != -1) {
                    break;
                }
            }
            // Scans backwards from the bottom-right cell, so the first match found is the last
            // occurrence of the tag.
            for (int x = rowCount - 1; x >= 0; x--) {
                for (int y = columnCount -1; y >= 0; y--) {
                    if (mGridDescription.gridAreasDescription[x][y].equals(itemTag)) {
                        realEndRowIndex = x;
                        realEndColumnIndex = y;
                        break;
                    }
                }
                if (realEndRowIndex != -1 && realEndColumnIndex != -1) {
                    break;
                }
            }

            // Fails for a tag that is missing, or whose first and last cells do not form a
            // top-left to bottom-right pair. Example: a tag at (0,2) and (1,0) gives a start
            // column of 2 and an end column of 0.
            if (realRowIndex >=0 && realEndRowIndex >=0 && realColumnIndex >= 0 && realEndColumnIndex >= 0 && realRowIndex <= realEndRowIndex && realColumnIndex <= realEndColumnIndex) {
                mGridDescription.gridItemDescription.get(i).mRowStartIndex = realRowIndex;
                mGridDescription.gridItemDescription.get(i).mColumnStartIndex = realColumnIndex;

                mGridDescription.gridItemDescription.get(i).mRowSpan = realEndRowIndex - realRowIndex + 1;
                mGridDescription.gridItemDescription.get(i).mColumnSpan = realEndColumnIndex - realColumnIndex + 1;
            } else {
                // Failed items get no start indices and a column span one wider than the grid. The
                // auto-placement pass therefore rejects them for not fitting and marks them
                // invalid.
                mGridDescription.gridItemDescription.get(i).mRowStartIndex = -1;
                mGridDescription.gridItemDescription.get(i).mColumnStartIndex = -1;
                mGridDescription.gridItemDescription.get(i).mRowSpan = 1;
                //全部作为异常的grid Item
                mGridDescription.gridItemDescription.get(i).mColumnSpan = mGridDescription.columnCount + 1;
            }
        }
    }

    /**
     * Checks bounds only: it asks whether the rectangle lies inside the matrix and ignores
     * occupancy. Explicitly placed items may therefore overlap, and the later item's index
     * overwrites the shared cells.
     */
    private boolean testCanPutAppointItem(int[][] mapArray, int startRow, int startColumn, int rowSpan, int columnSpan) {
        for (int curRow = startRow; curRow < startRow + rowSpan; curRow++) {
            for (int curColumn = startColumn; curColumn < startColumn + columnSpan; curColumn++) {
                if (curRow >= mapArray.length || curColumn >= mapArray[0].length) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only if every cell of the rectangle is inside the matrix and still 0; any
     * occupied or out-of-range cell rejects the position. A span of 0 leaves the loops empty and
     * returns true.
     */
    private boolean testCanPutNotAppointItem(int[][] mapArray, int startRow, int startColumn, int rowSpan, int columnSpan) {
        for (int curRow = startRow; curRow < startRow + rowSpan; curRow++) {
            for (int curColumn = startColumn; curColumn < startColumn + columnSpan; curColumn++) {
                if (curRow >= mapArray.length || curColumn >= mapArray[0].length || mapArray[curRow][curColumn] > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fills an occupancy matrix in three passes of falling priority: items with both start
     * indices, then items with one, then items with neither. Each claimed cell stores the item
     * index plus one. Earlier passes take cells first, so explicit items can push auto items
     * further on. The method ends by trimming empty trailing rows in derived mode and copying the
     * matrix into mGridCubeInfos.
     */
    private void calcGridItemDistribute() {
        //    1.确定图keigridRowCount matrixColumnCount矩阵维度 *****(row值约定的行确定，column值约定的列确定)
        //          A 如果设置的row count大于零，则维持不变
        //          B 如果row count为0，则由grid item的row span总和确定（设置了row start的加上这个值，没有设置row start的另开一行，逐个叠加）
        //    3.把配置了row start column start同时为正的项由约定好的row start column start row span column span位置放入联通的矩阵 ****
        //    4.把配置了row start为正的项按照 row start 适当 row span 适当column start column span 适当放入联通矩阵
        //    5.把配置了column start为正的项按照 column start 适当 column span适当 row start row span适当放入联通矩阵
        //    6.把其余的grid item加入联通的矩阵
        //    8.把放置的grid item进行区域化整理，确定每个grid cell（单元格）的坐标和对应item的索引

        //确定矩阵row值
        int[][] matrixArray = null;
        // Row count of the matrix being filled; the row searches below stop at it.
        int curRCount = 0;
        // Derived height: enough rows for the lowest-ending item that has a row start, plus each
        // row span of the items without one. Example: A starts at row 1 with span 2 (ending at 3),
        // and B and C have no row start with spans 1 and 2, giving 3 + 3 = 6 rows before trimming.
        if (mRealRowCount == 0) {
            int startRowAnyItemRowEnd = 0;
            int startRowAutoItemRowSpanCount = 0;

            for (int i = 0; i < mGridItemCount; i++) {
                GridItemDescription itemDescription = mGridDescription.gridItemDescription.get(i);
                if (itemDescription.mRowStartIndex >= 0) {
                    if (itemDescription.mRowStartIndex + itemDescription.mRowSpan > startRowAnyItemRowEnd) {
                        startRowAnyItemRowEnd = itemDescription.mRowStartIndex + itemDescription.mRowSpan;
                    }
                }
                //否则作为完整纯attuo的来处理
                else {
                    startRowAutoItemRowSpanCount += itemDescription.mRowSpan;
                }
            }

            curRCount = startRowAnyItemRowEnd + startRowAutoItemRowSpanCount;
            matrixArray = new int[startRowAnyItemRowEnd + startRowAutoItemRowSpanCount][mRealColumnCount];
            for (int x = 0; x < startRowAnyItemRowEnd + startRowAutoItemRowSpanCount; x++) {
                for (int y = 0; y < mRealColumnCount; y++) {
                    matrixArray[x][y] = 0;
                }
            }

        } else {
            // Fixed height: the matrix has exactly the configured rows, so items that do not fit
            // within them become invalid.
            curRCount = mRealRowCount;
            matrixArray = new int[mRealRowCount][mRealColumnCount];
            for (int x = 0; x < mRealRowCount; x++) {
                for (int y = 0; y < mRealColumnCount; y++) {
                    matrixArray[x][y] = 0;
                }
            }
        }

        //3.把配置了row start column start同时为正的项由约定好的row start column start row span放入联通的矩阵
        for (int i = 0; i < mGridItemCount; i++) {
            GridItemDescription itemDescription = mGridDescription.gridItemDescription.get(i);
            // First pass: items with both indices go exactly where configured if the rectangle is
            // in bounds; otherwise mValid is false and the item gets no area later.
            if (itemDescription.mRowStartIndex >= 0
                    && itemDescription.mColumnStartIndex >= 0) {

                if (testCanPutAppointItem(matrixArray, itemDescription.mRowStartIndex, itemDescription.mColumnStartIndex, itemDescription.mRowSpan, itemDescription.mColumnSpan)) {

                    for (int curRow = itemDescription.mRowStartIndex; curRow < itemDescription.mRowStartIndex + itemDescription.mRowSpan; curRow++) {
                        for (int curColumn = itemDescription.mColumnStartIndex; curColumn < itemDescription.mColumnStartIndex + itemDescription.mColumnSpan; curColumn++) {
                            matrixArray[curRow][curColumn] = i + 1;
                        }
                    }
                    mGridItemDrawInfos[i].mValid = true;
                    mGridItemDrawInfos[i].mRealRowStartIndex = itemDescription.mRowStartIndex;
                    mGridItemDrawInfos[i].mRealColumnStartIndex = itemDescription.mColumnStartIndex;
                    mGridItemDrawInfos[i].mRealRowSpan = itemDescription.mRowSpan;
                    mGridItemDrawInfos[i].mRealColumnSpan = itemDescription.mColumnSpan;
                } else {
                    mGridItemDrawInfos[i].mValid = false;
                }
            }
        }

        //4.把配置了row start 或者 column start为正的项按照 row start 适当 row span 适当 column start column span 适当放入联通矩阵
        for (int i = 0; i < mGridItemCount; i++) {
            GridItemDescription itemDescription = mGridDescription.gridItemDescription.get(i);
            // Items handled in the first pass fall into this empty branch and are skipped.
            if (itemDescription.mRowStartIndex >= 0
                    && itemDescription.mColumnStartIndex >= 0) {
            } else if (itemDescription.mRowStartIndex >= 0 || itemDescription.mColumnStartIndex >= 0) {

                // Row start given: the row is fixed, and columns are tried from 0 rightwards along
                // that row only. Example: with three columns, column 0 taken in that row and a
                // column span of 1, the item lands at column 1.
                if (itemDescription.mRowStartIndex >= 0) {
                    int curRCursor = itemDescription.mRowStartIndex;
                    int curCCursor = 0;
                    boolean canPutFlag = true;
                    boolean existFlag = false;
                    while (canPutFlag) {
                        if (testCanPutNotAppointItem(matrixArray, curRCursor, curCCursor, itemDescription.mRowSpan, itemDescription.mColumnSpan)) {
                            existFlag = true;
                            canPutFlag = false;
                        } else {
                            curCCursor++;
                        }

                        // Ends the search once every column of the row has failed; a success
                        // leaves the cursor inside the grid, so this check never cancels a found
                        // place.
                        if (curCCursor >= mRealColumnCount) {
                            canPutFlag = false;
                        }
                    }
                    if (existFlag) {
                        for (int curRow = curRCursor; curRow < itemDescription.mRowSpan + curRCursor; curRow++) {
                            for (int curColumn = curCCursor; curColumn < itemDescription.mColumnSpan + curCCursor; curColumn++) {
                                matrixArray[curRow][curColumn] = i + 1;
                            }
                        }

                        mGridItemDrawInfos[i].mValid = true;
                        mGridItemDrawInfos[i].mRealRowStartIndex = curRCursor;
                        mGridItemDrawInfos[i].mRealColumnStartIndex = curCCursor;
                        mGridItemDrawInfos[i].mRealRowSpan = itemDescription.mRowSpan;
                        mGridItemDrawInfos[i].mRealColumnSpan = itemDescription.mColumnSpan;
                    } else {
                        mGridItemDrawInfos[i].mValid = false;
                    }
                }

                // Column start given: the column is fixed and rows are tried downward from 0. An
                // item with only a row start never enters this block, so at most one of the two
                // blocks runs per item.
                if (itemDescription.mColumnStartIndex >= 0) {
                    int curRCursor = 0;
                    int curCCursor = itemDescription.mColumnStartIndex;
                    boolean canPutFlag = true;
                    boolean existFlag = false;
                    // Rejects at once an item whose span would run past the right edge, so the row
                    // search only runs when the width can fit.
                    if (itemDescription.mColumnSpan + curCCursor <= mRealColumnCount) {
                        while (canPutFlag) {
                            if (testCanPutNotAppointItem(matrixArray, curRCursor, curCCursor, itemDescription.mRowSpan, itemDescription.mColumnSpan)) {
                                existFlag = true;
                                canPutFlag = false;
                            } else {
                                // curRCount equals the matrix row count in both modes, since
                                // mRealRowCount is only replaced after placement, so both branches
                                // stop at the last matrix row.
                                if (mRealRowCount == 0) {
                                    curRCursor++;
                                    if (curRCursor >= curRCount) {
                                        canPutFlag = false;
                                    }
                                } else {
                                    curRCursor++;
                                    if (curRCursor >= mRealRowCount) {
                                        canPutFlag = false;
                                    }

                                }
                            }
                        }
                    }
                    if (existFlag) {
                        for (int curRow = curRCursor; curRow < itemDescription.mRowSpan + curRCursor; curRow++) {
                            for (int curColumn = curCCursor; curColumn < itemDescription.mColumnSpan + curCCursor; curColumn++) {
                                matrixArray[curRow][curColumn] = i + 1;
                            }
                        }

                        mGridItemDrawInfos[i].mValid = true;
                        mGridItemDrawInfos[i].mRealRowStartIndex = curRCursor;
                        mGridItemDrawInfos[i].mRealColumnStartIndex = curCCursor;
                        mGridItemDrawInfos[i].mRealRowSpan = itemDescription.mRowSpan;
                        mGridItemDrawInfos[i].mRealColumnSpan = itemDescription.mColumnSpan;
                    } else {
                        mGridItemDrawInfos[i].mValid = false;
                    }
                }
            }
        }

        //6把其他的都加入矩阵
        for (int i = 0; i < mGridItemCount; i++) {
            GridItemDescription itemDescription = mGridDescription.gridItemDescription.get(i);
            // Third pass: items with neither index take the first free fit in row-major order,
            // wrapping to column 0 of the next row. Example: with two columns, three 1x1 items
            // land at (0,0), (0,1) and (1,0).
            if (itemDescription.mRowStartIndex < 0 && itemDescription.mColumnStartIndex < 0) {
                int curRCursor = 0;
                int curCCursor = 0;
                boolean canPutFlag = true;
                boolean existFlag = false;
                // An item wider than the grid, which includes a tag not found in the area table,
                // never enters the search and stays invalid.
                if (itemDescription.mColumnSpan + curCCursor <= mRealColumnCount) {
                    while (canPutFlag) {
                        if (testCanPutNotAppointItem(matrixArray, curRCursor, curCCursor, itemDescription.mRowSpan, itemDescription.mColumnSpan)) {
                            existFlag = true;
                            canPutFlag = false;
                        } else {
                            curCCursor++;

                            if (curCCursor >= mRealColumnCount) {
                                curCCursor = 0;

                                if (mRealRowCount == 0) {
                                    curRCursor++;
                                    if (curRCursor >= curRCount) {
                                        canPutFlag = false;
                                    }
                                } else {
                                    curRCursor++;
                                    if (curRCursor >= mRealRowCount) {
                                        canPutFlag = false;
                                    }
                                }
                            }
                        }
                    }
                }
                if (existFlag) {
                    for (int curRow = curRCursor; curRow < itemDescription.mRowSpan + curRCursor; curRow++) {
                        for (int curColumn = curCCursor; curColumn < itemDescription.mColumnSpan + curCCursor; curColumn++) {
                            matrixArray[curRow][curColumn] = i + 1;
                        }
                    }
                    mGridItemDrawInfos[i].mValid = true;
                    mGridItemDrawInfos[i].mRealRowStartIndex = curRCursor;
                    mGridItemDrawInfos[i].mRealColumnStartIndex = curCCursor;
                    mGridItemDrawInfos[i].mRealRowSpan = itemDescription.mRowSpan;
                    mGridItemDrawInfos[i].mRealColumnSpan = itemDescription.mColumnSpan;
                } else {
                    mGridItemDrawInfos[i].mValid = false;
                }
            }
        }


        // In derived mode, empty rows at the bottom of the oversized matrix are dropped; empty
        // rows in the middle are kept. Example: six rows with the last two empty leave
        // mRealRowCount at 4.
        if (mRealRowCount == 0) {
            boolean trimFlag = true;
            int realCurRCount = curRCount;
            while (trimFlag) {
                boolean lastLine = true;
                for (int i = 0; i < mRealColumnCount; i++) {
                    if (matrixArray[realCurRCount - 1][i] > 0) {
                        lastLine = false;
                        break;
                    }
                }

                // The second condition stops trimming at one row, so the grid never ends up with
                // zero rows.
                if (lastLine && realCurRCount - 1 > 0) {
                    realCurRCount--;
                } else {
                    trimFlag = false;
                }
            }
            curRCount = realCurRCount;

            mRealRowCount = curRCount;
        }

        // Only the first mRealRowCount matrix rows are copied, which drops the trimmed rows; each
        // cell keeps its item index plus one, or 0.
        mGridCubeInfos = new GridCubeInfo[mRealRowCount][];
        for (int i = 0; i < mRealRowCount; i++) {
            mGridCubeInfos[i] = new GridCubeInfo[mRealColumnCount];
            for (int j = 0; j < mRealColumnCount; j++) {
                mGridCubeInfos[i][j] = new GridCubeInfo();
                mGridCubeInfos[i][j].index = matrixArray[i][j];
            }
        }
    }

    /**
     * Creates one track object per column and per row; a track beyond the configured template
     * lists gets no description here and keeps what its own constructor sets. Must run after
     * calcGridItemDistribute has fixed mRealRowCount.
     */
    private void initGridTemplateDrawInfo() {
        mGridTemplateColumnWidthDrawInfos = new GridTemplateDrawInfo[mRealColumnCount];
        mGridTemplateRowHeightDrawInfos = new GridTemplateDrawInfo[mRealRowCount];

        for (int i = 0; i < mRealColumnCount; i++) {
            mGridTemplateColumnWidthDrawInfos[i] = new GridTemplateDrawInfo();
            if (i < mGridDescription.gridTemplateDescriptionColumnWidth.size()) {
                mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription = mGridDescription.gridTemplateDescriptionColumnWidth.get(i);
            }
        }
        for (int i = 0; i < mRealRowCount; i++) {
            mGridTemplateRowHeightDrawInfos[i] = new GridTemplateDrawInfo();
            if (i < mGridDescription.gridTemplateDescriptionRowHeight.size()) {
                mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription = mGridDescription.gridTemplateDescriptionRowHeight.get(i);
            }
        }
    }

    /**
     * whichIndex and recommendHeight are -1 for the unmeasured pass; otherwise they name an item
     * and its measured view height. Column widths never depend on them.
     */
    private void calcGridTemplate(int whichIndex, float recommendHeight) {
        calcGridTemplateColumnWidth();
        calcGridTemplateRowHeight(whichIndex, recommendHeight);
    }

    /**
     * The width left after outer margins and gaps is shared out. Pixel columns take their fixed
     * size, percentage columns take that percentage of the content width, and weight columns split
     * what remains in proportion to their weights. A style outside these three leaves the column's
     * size as it was.
     */
    private void calcGridTemplateColumnWidth() {
        // Example: width 375, margins of 15 each, three columns and an xGap of 5 give 375 - 30 -
        // 10 = 335.
        float columnContentWidth = mGridDescription.width - mGridDescription.leftMargin - mGridDescription.rightMargin - (mRealColumnCount - 1)* mGridDescription.xGap;
        float pixleSumColumnContentWidth = 0;
        float weightSumColumnContentWidth = 0;
        float percentageSumColumnContentWidth = 0;
        for (int i = 0; i < mRealColumnCount; i++) {
            if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                pixleSumColumnContentWidth += mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mPixel;
            } else if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE){
                percentageSumColumnContentWidth += mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mPercentage;
            } else if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT){
                weightSumColumnContentWidth += mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mWeight;
            }
        }

        // Size of one percentage point of the content width; 335 gives 3.35, so a 20 percent
        // column is 67 wide.
        float bilifenbiColumnContentWidth = columnContentWidth / 100;
        float weightAverageColumnContentWidth = 0;
        // Size of one weight unit, left at 0 when no column has a weight. Continuing the example
        // with a 100 pixel column and a 20 percent column, weight 1 gets (335 - 100 - 67) / 1 =
        // 168.
        if (weightSumColumnContentWidth > 0) weightAverageColumnContentWidth = (columnContentWidth - pixleSumColumnContentWidth - percentageSumColumnContentWidth*bilifenbiColumnContentWidth) / weightSumColumnContentWidth;

        for (int i = 0; i < mRealColumnCount; i++) {
            if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                mGridTemplateColumnWidthDrawInfos[i].gridTemplateSize = mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mPixel;
            } else if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                mGridTemplateColumnWidthDrawInfos[i].gridTemplateSize = mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mPercentage * bilifenbiColumnContentWidth;
            } else if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                mGridTemplateColumnWidthDrawInfos[i].gridTemplateSize = mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mWeight * weightAverageColumnContentWidth;
            }
        }
    }

    /**
     * Uses the same three styles as columns, but the total height may be unknown. With a positive
     * grid height the split follows the column rule. Without one, the -1, -1 pass flags items
     * whose view height must be measured. A later call with an item's measured height works back
     * from that item's rows to the size of one percentage point and one weight unit for the whole
     * grid.
     */
    private void calcGridTemplateRowHeight(int whichIndex, float recommendHeight) {
        float pixleSumonRowContentHeight = 0;
        float weightSumRowContentHeight = 0;
        float percentageSumRowContentHeight = 0;
        float bilifenbiRowContentHeight = 0;
        float weightAverageRowContentHeight = 0;
        for (int i = 0; i < mRealRowCount; i++) {
            if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                pixleSumonRowContentHeight += mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mPixel;
            } else if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE){
                percentageSumRowContentHeight += mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mPercentage;
            } else if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT){
                weightSumRowContentHeight += mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mWeight;
            }
        }

        // Fixed height: rows share the height left after margins and (rows - 1) gaps, as columns
        // share width, and nothing needs measuring.
        if (mGridDescription.height > 0) {
            mNeedRecommend = false;
            float rowContentHeight = mGridDescription.height - mGridDescription.topMargin - mGridDescription.bottomMargin - (mRealRowCount - 1)* mGridDescription.yGap;

            bilifenbiRowContentHeight = rowContentHeight / 100;
            if (weightSumRowContentHeight > 0) {
                weightAverageRowContentHeight = (rowContentHeight - pixleSumonRowContentHeight - percentageSumRowContentHeight*bilifenbiRowContentHeight);
                weightAverageRowContentHeight = weightAverageRowContentHeight / weightSumRowContentHeight;
            }
        } else {
            // First pass without a fixed height: percentage and weight rows have no total to be
            // sized from, so this branch works out which items depend on them.
            if (whichIndex == -1 && recommendHeight == -1) {
                mNeedRecommend = false;
                int pixel = 0;
                int percent = 0;
                int weight = 0;
                // Sets pixel, percent and weight to 1 when any item covers at least one row of
                // that style; the flags are shared across all items.
                for (int i = 0; i < mGridItemCount; i++) {
                    int curItemRStartIndex = mGridItemDrawInfos[i].mRealRowStartIndex;
                    int curItemRSpan = mGridItemDrawInfos[i].mRealRowSpan;
                    for (int k = curItemRStartIndex; k < curItemRStartIndex+curItemRSpan; k++) {
                        if (mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                            pixel = 1;
                            break;
                        }
                    }
                    for (int k = curItemRStartIndex; k < curItemRStartIndex+curItemRSpan; k++) {
                        if (mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                            percent = 1;
                            break;
                        }
                    }
                    for (int k = curItemRStartIndex; k < curItemRStartIndex+curItemRSpan; k++) {
                        if (mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                            weight = 1;
                            break;
                        }
                    }
                }
                // An item needs measuring when a row it covers is a weight row. It also needs
                // measuring when a covered row is a percentage row and some item covers a weight
                // row or no item covers a pixel row. Percentage rows beside pixel rows, with no
                // weights, are solved from the pixel rows alone below.
                for (int i = 0; i < mGridItemCount; i++) {
                    int curItemRStartIndex = mGridItemDrawInfos[i].mRealRowStartIndex;
                    int curItemRSpan = mGridItemDrawInfos[i].mRealRowSpan;

                    boolean viewNeedReCalcFlag = false;

                    for (int k = curItemRStartIndex; k < curItemRStartIndex+curItemRSpan; k++) {
                        //遍历到过一个像素的情况直接跳过
                        if (mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                            continue;
                        }
                        //比例和权重都需要重新计算的，标记为需要估算高度
                        if (mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT
                                || (mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE && (weight != 0 || pixel == 0))) {
                            mNeedRecommend = true;
                            viewNeedReCalcFlag = true;
                            break;
                        }
                    }

                    mGridItemDrawInfos[i].mViewNeedRecommend = viewNeedReCalcFlag;
                }

                // With nothing to measure, percentage rows take their share of a total made of the
                // pixel rows plus themselves. Example: pixel rows summing 60 and percentages
                // summing 40 give 60 / (1 - 0.4) = 100 in total, one point is 1, and a 40 percent
                // row is 40 tall.
                if (!mNeedRecommend && pixel != 0 && percent != 0) {
                    bilifenbiRowContentHeight = pixleSumonRowContentHeight / (1 - percentageSumRowContentHeight / 100);
                    bilifenbiRowContentHeight = bilifenbiRowContentHeight / 100;
                }
            } else {
                // Measured pass: if the inputs pass the check below, the cleared flag makes the
                // last loop of the method clear every item's mViewNeedRecommend, so the next
                // rectangle pass gives real view heights.
                mNeedRecommend = false;

                // A bad index or non-positive height returns before the size loop, leaving every
                // row size and item flag as it was.
                if (whichIndex < 0 || whichIndex >= mGridDescription.gridItemDescription.size() || !(recommendHeight > 0)) {
                    return;
                }
                int curItemRStartIndex = mGridItemDrawInfos[whichIndex].mRealRowStartIndex;
                int curItemRSpan = mGridItemDrawInfos[whichIndex].mRealRowSpan;

                GridItemDescription curGridItemDescription = mGridDescription.gridItemDescription.get(whichIndex);

                // Height the item's rows must add up to: the measured view plus the item's top and
                // bottom margins, minus the gaps inside its span. Example: a view of 80 with
                // margins of 10 each on a single row gives 100.
                float rowContentHeight = recommendHeight + curGridItemDescription.mTopMargin + curGridItemDescription.mBottomMargin - (curItemRSpan - 1)* mGridDescription.yGap;
                // An item with no placed row keeps both units at 0, so percentage and weight rows
                // size to 0.
                if (curItemRStartIndex >= 0 && curItemRSpan > 0) {
                    float sumcurHeightPixel = 0;
                    float sumcurHeightPercentage = 0;
                    float sumcurHeightWeight = 0;
                    for (int k = curItemRStartIndex; k < curItemRStartIndex+curItemRSpan; k++) {
                        if (mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                            sumcurHeightPixel += mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mPixel;
                        } else if (mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                            sumcurHeightPercentage += mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mPercentage;
                        } else if (mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                            sumcurHeightWeight += mGridTemplateRowHeightDrawInfos[k].mGridTemplateDescription.mWeight;
                        }
                    }


                    // Only percentage rows besides pixels in the item: one point comes from its
                    // rows, then weight rows split what the whole grid has left. Example: 100 over
                    // one 25 percent row gives a full height of 100 * 100 / 25 = 400, so one point
                    // is 4. Weights then share 400 * (1 - all percentages / 100) minus all pixel
                    // rows.
                    if (sumcurHeightWeight == 0 && sumcurHeightPercentage > 0) {
                        float curHeightPecent = ((rowContentHeight-sumcurHeightPixel)*100)/sumcurHeightPercentage;
                        bilifenbiRowContentHeight = curHeightPecent / 100;
                        if (weightSumRowContentHeight > 0) {
                            weightAverageRowContentHeight = ((curHeightPecent*(1-percentageSumRowContentHeight / 100) - pixleSumonRowContentHeight));
                            weightAverageRowContentHeight = weightAverageRowContentHeight / weightSumRowContentHeight;
                        }
                    } else if (sumcurHeightWeight > 0 && sumcurHeightPercentage == 0) {
                        // Only weight rows: one weight unit comes from the item's rows, and the
                        // full height is rebuilt as all weights times that unit plus all pixel
                        // rows, divided by the share percentages leave free. Example: 100 over
                        // weight 2 gives 50 per weight.
                        weightAverageRowContentHeight = (rowContentHeight-sumcurHeightPixel)/sumcurHeightWeight;
                        float curHeightPecent = ((weightAverageRowContentHeight * weightSumRowContentHeight) + pixleSumonRowContentHeight) / (1-percentageSumRowContentHeight / 100);
                        bilifenbiRowContentHeight = curHeightPecent / 100;
                    } else if (sumcurHeightWeight > 0 && sumcurHeightPercentage > 0) {
                        // Both styles in the item: the full height H must satisfy two conditions
                        // together. First, item height = item pixels + item percentages * H / 100
                        // + item weights * w. Second, all weights * w + all pixel rows = H * (1 -
                        // all percentages / 100). curHeightPecent is that H, and the weight unit w
                        // follows from it.
                        float totalSpaceHeight = rowContentHeight - sumcurHeightPixel;
                        float curHeightPecent = ((weightSumRowContentHeight*totalSpaceHeight) + (pixleSumonRowContentHeight*sumcurHeightWeight))/((1-percentageSumRowContentHeight / 100)*sumcurHeightWeight + (weightSumRowContentHeight*sumcurHeightPercentage/100));
                        bilifenbiRowContentHeight = curHeightPecent / 100;
                        weightAverageRowContentHeight = (totalSpaceHeight-(sumcurHeightPercentage*curHeightPecent)/100)/sumcurHeightWeight;
                    } else {
                        // No percentage or weight row in the item, so nothing can be derived; both
                        // units become 0 and every percentage and weight row sizes to 0.
                        bilifenbiRowContentHeight = 0;
                        weightAverageRowContentHeight = 0;
                    }
                }
            }
        }
        // Applies the units: pixel rows keep their pixel value, percentage rows get percent times
        // the point size, and weight rows get weight times the unit. In the unmeasured pass a unit
        // not set above is 0.
        for (int i = 0; i < mRealRowCount; i++) {
            if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                mGridTemplateRowHeightDrawInfos[i].gridTemplateSize = mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mPixel;
            } else if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                mGridTemplateRowHeightDrawInfos[i].gridTemplateSize = mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mPercentage * bilifenbiRowContentHeight;
            } else if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                mGridTemplateRowHeightDrawInfos[i].gridTemplateSize = mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mWeight * weightAverageRowContentHeight;
            }
        }


        // After a fixed-height or measured pass no item awaits measurement, so flags left by an
        // earlier unmeasured pass are cleared.
        if (!mNeedRecommend) {
            for (int i = 0; i < mGridItemCount; i++) {
                mGridItemDrawInfos[i].mViewNeedRecommend = false;
            }
        }
    }

    /**
     * Areas come first because view sizes are derived from area sizes.
     */
    private void calcGridItemDrawInfo() {
        //1计算Grid item的位置
        calcGridItemAreaDrawInfo();

        //2计算girditem的视图的位置和大小
        calcGridItemViewDrawInfo();
    }

    /**
     * An item's left edge is the left margin plus every earlier column and its gap, and its width
     * is its own columns plus the gaps between them; rows work the same way. Invalid items are
     * skipped and get no area. Example: widths 100, 67, 168, xGap 5, left margin 15 and an item at
     * column 1 spanning 2 give left 120 and width 67 + 168 + 5 = 240.
     */
    private void calcGridItemAreaDrawInfo() {
        for (int i = 0; i < mGridItemCount; i++) {
            GridItemDescription itemDescription = mGridDescription.gridItemDescription.get(i);

            if (this.mGridItemDrawInfos[i].mValid) {
                float curGridItemStartLeft = mGridDescription.leftMargin;
                float curGridItemStartTop = mGridDescription.topMargin;

                for (int k = 0; k < mGridItemDrawInfos[i].mRealColumnStartIndex; k++) {
                    curGridItemStartLeft = curGridItemStartLeft + mGridTemplateColumnWidthDrawInfos[k].gridTemplateSize + mGridDescription.xGap;
                }
                for (int k = 0; k < mGridItemDrawInfos[i].mRealRowStartIndex; k++) {
                    curGridItemStartTop = curGridItemStartTop + mGridTemplateRowHeightDrawInfos[k].gridTemplateSize + mGridDescription.yGap;

                }

                float curGridItemWidth = 0;
                float curGridItemHeight = 0;
                for (int k = mGridItemDrawInfos[i].mRealColumnStartIndex; k < mGridItemDrawInfos[i].mRealColumnStartIndex+mGridItemDrawInfos[i].mRealColumnSpan; k++) {
                    curGridItemWidth = curGridItemWidth + mGridTemplateColumnWidthDrawInfos[k].gridTemplateSize;

                }
                // Uses the description's span, which equals the placed span for any valid item
                // because placement copies it.
                curGridItemWidth = (itemDescription.mColumnSpan - 1) * mGridDescription.xGap + curGridItemWidth;

                for (int k = mGridItemDrawInfos[i].mRealRowStartIndex; k < mGridItemDrawInfos[i].mRealRowStartIndex+mGridItemDrawInfos[i].mRealRowSpan; k++) {
                    curGridItemHeight = curGridItemHeight + mGridTemplateRowHeightDrawInfos[k].gridTemplateSize;
                }
                curGridItemHeight = (itemDescription.mRowSpan - 1) * mGridDescription.yGap + curGridItemHeight;


                mGridItemDrawInfos[i].mAreaLeft = curGridItemStartLeft;
                mGridItemDrawInfos[i].mAreaTop = curGridItemStartTop;
                mGridItemDrawInfos[i].mAreaWidth = curGridItemWidth;
                mGridItemDrawInfos[i].mAreaHeight = curGridItemHeight;
            }
        }
    }

    /**
     * The view size is the area less the item's own margins, clamped at 0. A view still flagged
     * for measurement gets height 0 until setGridItemRecommend supplies its height and clears the
     * flag.
     */
    private void calcGridItemViewDrawInfo() {
        for (int i = 0; i < mGridItemCount; i++) {
            if (this.mGridItemDrawInfos[i].mValid) {
                GridItemDescription itemDescription = mGridDescription.gridItemDescription.get(i);
                mGridItemDrawInfos[i].mViewWidth = mGridItemDrawInfos[i].mAreaWidth - itemDescription.mLeftMargin - itemDescription.mRightMargin;
                if (mGridItemDrawInfos[i].mViewWidth < 0) {
                    mGridItemDrawInfos[i].mViewWidth = 0;
                }
                if (mGridItemDrawInfos[i].mViewNeedRecommend) {
                    mGridItemDrawInfos[i].mViewHeight = 0;
                } else {
                    mGridItemDrawInfos[i].mViewHeight = mGridItemDrawInfos[i].mAreaHeight - itemDescription.mTopMargin - itemDescription.mBottomMargin;
                    if (mGridItemDrawInfos[i].mViewHeight < 0) {
                        mGridItemDrawInfos[i].mViewHeight = 0;
                    }
                }

            }
        }
    }

    /**
     * Needs final track sizes and cell indices. Horizontal flags and lines are stored only on
     * cells above a row boundary, and vertical ones only on cells left of a column boundary.
     */
    private void calcGridCubeSeperateLineDrawInfo() {
        calcGridCubeHorizontalSeperateLine();
        calcGridCubeVerticalSeperateLine();
    }

    /**
     * For each row boundary and column, the flag depends on the line style and the two cells
     * around the boundary. A same index, meaning one item spanning both or two empty cells, draws
     * only in the AVERAGE style. Two different items draw in every style except NONE. An item
     * beside an empty cell draws in AVERAGE and AUTOINCLUDEBLANK. Line coordinates are then
     * computed whatever the flag.
     */
    private void calcGridCubeHorizontalSeperateLine() {

        for (int i = 0; i < mRealRowCount-1; i++) {
            for (int j = 0;j < mRealColumnCount; j++) {
                if (mGridCubeInfos[i][j].index == mGridCubeInfos[i+1][j].index) {
                    if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                    }
                } else {
                    if (mGridCubeInfos[i][j].index > 0 && mGridCubeInfos[i + 1][j].index > 0) {
                        if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                            mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                            mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                            mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                            mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                        }
                    } else {
                        if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                            mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                            mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                            mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                            mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                        }
                    }

                }
            }
        }

        // The line for boundary i sits in the middle of the gap below row i: top margin plus rows
        // 0 to i and their gaps, less half a gap.
        for (int i = 0; i < mRealRowCount-1; i++) {
            float curHeght = 0;
            for (int k = 0; k <= i; k++) {
                curHeght = curHeght + mGridTemplateRowHeightDrawInfos[k].gridTemplateSize + mGridDescription.yGap;
            }
            curHeght = curHeght - mGridDescription.yGap/2+mGridDescription.topMargin;

            float startWidth = mGridDescription.leftMargin;
            float endWidth;
            float curWidth = mGridDescription.leftMargin;
            // Each line is split into one segment per column, and segments meet in the middle of
            // each column gap. The first and last segments add half a gap and the others a full
            // gap, so with two or more columns the line ends at the right content edge. Example:
            // widths 100, 67, 168, xGap 5, left margin 15 give segments 15 to 117.5, 117.5 to
            // 189.5 and 189.5 to 360.
            for (int j = 0;j < mRealColumnCount; j++) {
                endWidth = curWidth + mGridTemplateColumnWidthDrawInfos[j].gridTemplateSize;
                if (j == 0 || j == mRealColumnCount - 1) {
                    endWidth += (mGridDescription.xGap/2);
                } else {
                    endWidth += mGridDescription.xGap;
                }


                mGridCubeInfos[i][j].horiztontalSeperationLineDrawInfo.x0Point = startWidth;
                mGridCubeInfos[i][j].horiztontalSeperationLineDrawInfo.y0Point = curHeght;
                mGridCubeInfos[i][j].horiztontalSeperationLineDrawInfo.x1Point = endWidth;
                mGridCubeInfos[i][j].horiztontalSeperationLineDrawInfo.y1Point = curHeght;

                curWidth = endWidth;
                startWidth = endWidth;
            }
        }
    }

    /**
     * Applies the same flag rule as the horizontal pass, comparing each cell with its right
     * neighbour; lines are placed in the middle of each column gap and split into one segment per
     * row.
     */
    private void calcGridCubeVerticalSeperateLine() {
        for (int i = 0; i < mRealRowCount; i++) {
            for (int j = 0; j < mRealColumnCount - 1; j++) {
                if (mGridCubeInfos[i][j].index == mGridCubeInfos[i][j+1].index) {
                    if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                    }
                } else {
                    if (mGridCubeInfos[i][j].index > 0 && mGridCubeInfos[i][j+1].index > 0) {
                        if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                            mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                            mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                            mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                            mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                        }
                    } else {
                        if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                            mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                            mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                            mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                        } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                            mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                        }
                    }

                }
            }
        }

        for (int j = 0; j < mRealColumnCount - 1; j++) {
            float curWidth = 0;
            for (int k = 0; k <= j; k++) {
                curWidth = curWidth + mGridTemplateColumnWidthDrawInfos[k].gridTemplateSize + mGridDescription.xGap;
            }
            // Example: a first column of 100 with xGap 5 and left margin 15 puts the line after
            // column 0 at 105 - 2.5 + 15 = 117.5, the middle of the gap.
            curWidth = curWidth-mGridDescription.xGap/2+mGridDescription.leftMargin;

            float startHeight = mGridDescription.topMargin;
            float endHeight;
            float curHeight = mGridDescription.topMargin;
            // Segment ends fall in the middle of the row gaps, as in the horizontal pass, with
            // half a gap added on the first and last rows.
            for (int i = 0;i < mRealRowCount; i++) {
                endHeight = curHeight + mGridTemplateRowHeightDrawInfos[i].gridTemplateSize;
                if (i == 0 || i == mRealRowCount - 1) {
                    endHeight += (mGridDescription.yGap/2);
                } else {
                    endHeight += mGridDescription.yGap;
                }


                mGridCubeInfos[i][j].verticalSeperationLineDrawInfo.x0Point = curWidth;
                mGridCubeInfos[i][j].verticalSeperationLineDrawInfo.y0Point = startHeight;
                mGridCubeInfos[i][j].verticalSeperationLineDrawInfo.x1Point = curWidth;
                mGridCubeInfos[i][j].verticalSeperationLineDrawInfo.y1Point = endHeight;

                startHeight = endHeight;
                curHeight = endHeight;
            }
        }
    }

    /**
     * Sum of column widths, inner gaps and side margins; when weight columns fill the content
     * width this equals the configured width, e.g. 335 + 10 + 30 = 375.
     */
    public float getGridWidth() {
        float curWidth = 0;
        for (int k = 0; k < mRealColumnCount; k++) {
            curWidth = curWidth + mGridTemplateColumnWidthDrawInfos[k].gridTemplateSize;
        }
        for (int k = 0; k < mRealColumnCount - 1; k++) {
            curWidth = curWidth + mGridDescription.xGap;
        }

        return curWidth + (mGridDescription.leftMargin + mGridDescription.rightMargin);
    }

    /**
     * Same sum over rows. Before a measured pass, percentage and weight rows may still be 0, so
     * the result can be smaller than the final height.
     */
    public float getGridHeight() {
        float curHeight = 0;
        for (int k = 0; k < mRealRowCount; k++) {
            curHeight = curHeight + mGridTemplateRowHeightDrawInfos[k].gridTemplateSize;
        }
        for (int k = 0; k < mRealRowCount - 1; k++) {
            curHeight = curHeight + mGridDescription.yGap;
        }

        return curHeight + (mGridDescription.topMargin + mGridDescription.bottomMargin);
    }

    /**
     * super.clone copies every field; the description is then replaced by its own clone and each
     * array by a new array of the same length. Arrays.copyOf copies references, so the clone
     * shares the item, track and cell objects, and for mGridCubeInfos the inner row arrays too.
     * Changing one of those elements shows in both instances.
     */
    @Override
    public Object clone() {
        GridDrawInfo o = null;
        try {
            o = (GridDrawInfo) super.clone();
            //如果有属性是引用对象的话，再把对象clone一份再赋值，如果不是的话直接跳过

            if (this.mGridDescription != null) {
                o.mGridDescription = (GridDescription) this.mGridDescription.clone();
            }

            if (mGridCubeInfos != null) {
                o.mGridCubeInfos = Arrays.copyOf(mGridCubeInfos, mGridCubeInfos.length);
            }

            if (mGridTemplateColumnWidthDrawInfos != null) {
                o.mGridTemplateColumnWidthDrawInfos = Arrays.copyOf(mGridTemplateColumnWidthDrawInfos, mGridTemplateColumnWidthDrawInfos.length);
            }

            if (mGridTemplateRowHeightDrawInfos != null) {
                o.mGridTemplateRowHeightDrawInfos = Arrays.copyOf(mGridTemplateRowHeightDrawInfos, mGridTemplateRowHeightDrawInfos.length);
            }

            if (mGridItemDrawInfos != null) {
                o.mGridItemDrawInfos = Arrays.copyOf(mGridItemDrawInfos, mGridItemDrawInfos.length);
            }

        } catch (CloneNotSupportedException e) {
            // On CloneNotSupportedException the stack trace is printed and null is returned, so
            // callers receive null rather than an exception.
            e.printStackTrace();
            return null;
        }
        return o;
    }
}
