/*
 * Wraps a PieceAdapter and adds an optional header row at row 0 and footer row at the last row of
 * each section, as reported by the CellProvider extraInfo. Outer positions map to the base
 * adapter's positions through getInnerPosition and getCellType. The header row maps to -1 and the
 * footer row to -2; other rows lose one row when a header is present. View types are laid out as
 * header types first, then footer types, then base types shifted by both counts.
 * getRelativeViewType, getCellTypeForViewType and createHolder reverse that shift. Divider,
 * offset, id and bind calls branch on the cell type: header and footer rows go to extraInfo or the
 * optional providers, and other rows go to the base with the inner position.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.CellProvider;
import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.agentsdk.framework.DividerOffsetProvider;
import com.dianping.agentsdk.framework.HeaderFooterProvider;
import com.dianping.agentsdk.sectionrecycler.divider.CellDividerProvider;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.entity.CellType;

/**
 * Description:额外可配置的Adapter
 */
public class ExtraCellPieceAdapter extends WrapperPieceAdapter<CellProvider> {

    protected HeaderFooterProvider headerFooterProvider;
    /**
     * When set, it supplies left and right offsets for header and footer dividers and takes
     * precedence over extraInfo's offsets.
     */
    protected DividerOffsetProvider dividerOffsetProvider;
    /**
     * Consulted only by getDividerInfo, and only for header and footer rows.
     */
    protected CellDividerProvider dividerInfoProvider;

    /**
     * Delegates to createHolder, so view-type decoding stays in one place.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * extraInfo may be null. Most methods check it and then defer to the base with unchanged
     * positions.
     */
    public ExtraCellPieceAdapter(@NonNull Context context, PieceAdapter base, CellProvider extraInfo) {
        super(context, base, extraInfo);
    }

    public void setHeaderFooterProvider(HeaderFooterProvider headerFooterProvider) {
        this.headerFooterProvider = headerFooterProvider;
    }

    //对每个header，footer的offset进行一个设置
    public void setDividerOffsetProvider(DividerOffsetProvider divideroffsetProvider) {
        this.dividerOffsetProvider = divideroffsetProvider;
    }

    public void setDividerInfoProvider(CellDividerProvider dividerInfoProvider) {
        this.dividerInfoProvider = dividerInfoProvider;
    }

    @Override
    public int getRowCount(int section) {
        // Example: a base section with 3 rows, a header and a footer reports 5 rows.
        int count = 0;
        //一个header和一个footer
        if (null != extraInfo) {
            if (extraInfo.hasHeaderForSection(section)) {
                count++;
            }
            if (extraInfo.hasFooterForSection(section)) {
                count++;
            }
        }
        return super.getRowCount(section) + count;
    }

    //header、footer的type排在前面，其余type依次后移
    @Override
    public int getItemViewType(int section, int row) {
        // Example with 2 header types and 1 footer type: footer type 0 becomes 2, and base type 1
        // becomes 1 + 3 = 4. A middle row is shifted up by one when a header exists, so outer row
        // 2 asks the base for row 1. The footer test uses the outer row count, which includes the
        // added rows.
        if (null != extraInfo) {
            //header
            if (row == 0 && extraInfo.hasHeaderForSection(section)) {
                return extraInfo.getHeaderViewType(section);
            }
            //footer
            if (row == getRowCount(section) - 1 && extraInfo.hasFooterForSection(section)) {
                return extraInfo.getHeaderViewTypeCount() + extraInfo.getFooterViewType(section);
            }

            //中间
            return super.getItemViewType(section, row -
                    (extraInfo.hasHeaderForSection(section) ? 1 : 0)) + extraInfo.getHeaderViewTypeCount()
                    + extraInfo.getFooterViewTypeCount();

        }
        return super.getItemViewType(section, row);
    }

    //将典型的type转为对应的index
    @Override
    public int getRelativeViewType(int viewType) {
        // Reverses the layout of getItemViewType: with 2 header types and 1 footer type, type 1
        // stays 1, type 2 becomes footer index 0, and type 4 is passed to the base as 1.
        if (null != extraInfo) {
            //头视图
            if (viewType < extraInfo.getHeaderViewTypeCount()) {
                return viewType;
            }
            //尾视图
            if (viewType < extraInfo.getHeaderViewTypeCount() + extraInfo.getFooterViewTypeCount()) {
                return viewType - extraInfo.getHeaderViewTypeCount();
            }
            return super.getRelativeViewType(viewType - extraInfo.getHeaderViewTypeCount() -
                    extraInfo.getFooterViewTypeCount());
        }
        return super.getRelativeViewType(viewType);
    }

    @Override
    public Drawable getTopDivider(int section, int row) {
        // The inner position is computed first, because the base path needs it; for header and
        // footer rows, type.first is the section.
        Pair<Integer, Integer> type = getInnerPosition(section, row);
        // Header and footer top dividers come only from an extraInfo that also implements
        // HeaderFooterProvider. Otherwise those rows reach the base with the sentinel row -1 or
        // -2.
        if (null != extraInfo && extraInfo instanceof HeaderFooterProvider) {
            CellType cellType = getCellType(section, row);
            if (cellType == CellType.HEADER) {
                return ((HeaderFooterProvider) extraInfo).getHeaderTopDivider(type.first);
            } else if (cellType == CellType.FOOTER) {
                return ((HeaderFooterProvider) extraInfo).getFooterTopDivider(type.first);
            }
        }
        return super.getTopDivider(type.first, type.second);
    }

    @Override
    public Drawable getBottomDivider(int section, int row) {
        Pair<Integer, Integer> type = getInnerPosition(section, row);
        if (null != extraInfo) {
            CellType cellType = getCellType(section, row);
            // Header and footer rows share one bottom divider source. They get null when extraInfo
            // isn't a HeaderFooterProvider, and every row gets null when extraInfo is null.
            if (extraInfo instanceof HeaderFooterProvider && (cellType ==
                    CellType.HEADER || cellType == CellType.FOOTER)) {
                return ((HeaderFooterProvider) extraInfo).getHeaderFooterBottomDivider(type.first);
            } else if (cellType != CellType.HEADER && cellType != CellType.FOOTER) {
                return super.getBottomDivider(type.first, type.second);
            }
        }
        return null;
    }

    @Override
    public CellType getCellType(int section, int row) {
        // The header is tested first, so in a section whose only added rows are a header and a
        // footer, row 0 is the header and row 1 is the footer. Only the header shifts innerRow.
        if (null != extraInfo) {
            int innerRow = row;
            if (extraInfo.hasHeaderForSection(section)) {
                if (row == 0) {
                    return CellType.HEADER;
                }
                innerRow--;
            }
            if (extraInfo.hasFooterForSection(section)) {
                if (row == getRowCount(section) - 1) {
                    return CellType.FOOTER;
                }
            }
            row = innerRow;
        }
        return super.getCellType(section, row);
    }

    @Override
    public CellType getCellTypeForViewType(int viewType) {
        // This method reads extraInfo without a null check, so it needs a non-null extraInfo.
        if (viewType < extraInfo.getHeaderViewTypeCount()) {
            return CellType.HEADER;
        }
        if (viewType < extraInfo.getHeaderViewTypeCount() + extraInfo.getFooterViewTypeCount()) {
            return CellType.FOOTER;
        }
        return super.getCellTypeForViewType(viewType - extraInfo.getHeaderViewTypeCount() -
                extraInfo.getFooterViewTypeCount());
    }

    //换算成内部的(section, row)
    @Override
    public Pair<Integer, Integer> getInnerPosition(int section, int row) {
        // Example with a header and a footer around 3 base rows: row 0 gives (section, -1), row 4
        // gives (section, -2), and row 3 gives the base position (section, 2).
        if (null != extraInfo) {
            int innerRow = row;
            if (extraInfo.hasHeaderForSection(section)) {
                if (row == 0) {
                    //-1表示header
                    return new Pair<Integer, Integer>(section, -1);
                }
                innerRow--;
            }
            if (extraInfo.hasFooterForSection(section)) {
                if (row == getRowCount(section) - 1) {
                    //-2表示footer
                    return new Pair<Integer, Integer>(section, -2);
                }
            }
            row = innerRow;
        }
        return super.getInnerPosition(section, row);
    }

    @Override
    public boolean hasTopDivider(int sectionType, int cellType) {
        // The two parameters are used as section and row. A footer always reports a top divider.
        Pair<Integer, Integer> pair = getInnerPosition(sectionType, cellType);
        if (null != extraInfo) {
            CellType type = getCellType(sectionType, cellType);
            if (type == CellType.HEADER) {
                return extraInfo.hasTopDividerForHeader(pair.first);
            } else if (type == CellType.FOOTER) {
                return true;
            }
        }
        return super.hasTopDivider(pair.first, pair.second);
    }

    @Override
    public boolean hasBottomDivider(int section, int row) {
        Pair<Integer, Integer> pair = getInnerPosition(section, row);
        if (null != extraInfo) {
            CellType type = getCellType(section, row);
            if (type == CellType.HEADER) {
                return extraInfo.hasBottomDividerForHeader(pair.first);
            } else if (type == CellType.FOOTER) {
                return extraInfo.hasBottomDividerForFooter(pair.first);
            }
        }
        return super.hasBottomDivider(pair.first, pair.second);

    }

    /**
     * For header and footer rows, dividerOffsetProvider wins and sets both sides. Otherwise the
     * float offset from extraInfo is truncated into the left side, so 15.7 gives left 15, and a
     * negative offset gives null.
     */
    @Override
    public Rect getBottomDividerOffset(int section, int row) {
        Pair<Integer, Integer> pair = getInnerPosition(section, row);
        CellType type = getCellType(section, row);

        if (type == CellType.HEADER) {
            if (null != dividerOffsetProvider) {
                Rect rect = new Rect();
                rect.left = dividerOffsetProvider.getHeaderBottomDividerLeftOffset(section);
                rect.right = dividerOffsetProvider.getHeaderBottomDividerRightOffset(section);
                return rect;
            } else if (null != extraInfo) {
                Rect rect = new Rect();
                int offset = (int) extraInfo.getHeaderDividerOffset(section);
                if (offset < 0) {
                    return null;
                }
                rect.left = offset;
                return rect;
            } else return null;
        } else if (type == CellType.FOOTER) {
            if (null != dividerOffsetProvider) {
                Rect rect = new Rect();
                rect.left = dividerOffsetProvider.getFooterBottomDividerLeftOffset(section);
                rect.right = dividerOffsetProvider.getFooterBottomDividerRightOffset(section);
                return rect;
            } else if (null != extraInfo) {
                Rect rect = new Rect();
                int offset = (int) extraInfo.getFooterDividerOffset(section);
                if (offset < 0) {
                    return null;
                }
                rect.left = offset;
                return rect;
            } else return null;
        }
        Rect cellRect = super.getBottomDividerOffset(pair.first, pair.second);
        return cellRect;
    }

    @Override
    public Rect getTopDividerOffset(int section, int row) {
        // Top offsets for header and footer rows come only from dividerOffsetProvider. Without it
        // they are null.
        Pair<Integer, Integer> pair = getInnerPosition(section, row);
        CellType type = getCellType(section, row);

        if (type == CellType.HEADER) {
            if (null != dividerOffsetProvider) {
                Rect rect = new Rect();
                rect.left = dividerOffsetProvider.getHeaderTopDividerLeftOffset(section);
                rect.right = dividerOffsetProvider.getHeaderTopDividerRightOffset(section);
                return rect;
            } else return null;
        } else if (type == CellType.FOOTER) {
            if (null != dividerOffsetProvider) {
                Rect rect = new Rect();
                rect.left = dividerOffsetProvider.getFooterTopDividerLeftOffset(section);
                rect.right = dividerOffsetProvider.getFooterTopDividerRightOffset(section);
                return rect;
            } else return null;
        }
        Rect cellRect = super.getTopDividerOffset(pair.first, pair.second);
        return cellRect;
    }

    @Override
    public long getItemId(int section, int row) {
        // Header ids are 2*section and footer ids are 2*section+1. Base ids are shifted past all
        // of them. Example with 3 sections: headers get 0, 2, 4, footers get 1, 3, 5, and base id
        // 0 becomes 6.
        Pair<Integer, Integer> pair = getInnerPosition(section, row);

        if (null != extraInfo) {
            CellType type = getCellType(section, row);
            if (type == CellType.HEADER) {
                return section * 2;
            } else if (type == CellType.FOOTER) {
                return 2 * section + 1;
            }
        }
        return getSectionCount() * 2 + super.getItemId(pair.first, pair.second);
    }

    @Override
    public void bindHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int row) {
        Pair<Integer, Integer> pair = getInnerPosition(section, row);
        if (null != extraInfo) {
            CellType type = getCellType(section, row);

            // Header and footer views are bound through extraInfo, with the item's parent as the
            // container. The return skips the base bind.
            if (type == CellType.HEADER) {
                extraInfo.updateHeaderView(holder.itemView, pair.first, (ViewGroup) (holder.itemView.getParent()));
                return;
            } else if (type == CellType.FOOTER) {
                extraInfo.updateFooterView(holder.itemView, pair.first, (ViewGroup) (holder.itemView.getParent()));
                return;
            }
        }
        super.bindHolder(holder, pair.first, pair.second);
    }

    @Override
    public MergeSectionDividerAdapter.BasicHolder createHolder(ViewGroup parent, int viewType) {
        if (null != extraInfo) {
            // Example with 2 header types and 1 footer type: view type 2 creates footer type 0,
            // and view type 5 asks the base for type 2.
            if (viewType >= 0 && viewType < extraInfo.getHeaderViewTypeCount()) {
                return new MergeSectionDividerAdapter.BasicHolder(extraInfo.onCreateHeaderView(parent, viewType));
            } else if (viewType >= extraInfo.getHeaderViewTypeCount() && viewType < extraInfo.getHeaderViewTypeCount()
                    + extraInfo.getFooterViewTypeCount()) {
                return new MergeSectionDividerAdapter.BasicHolder(extraInfo.onCreateFooterView(parent, viewType -
                        extraInfo.getHeaderViewTypeCount()));
            }
            return super.createHolder(parent, viewType - extraInfo.getHeaderViewTypeCount() -
                    extraInfo.getFooterViewTypeCount());
        }
        return super.createHolder(parent, viewType);
    }

    @Override
    public boolean hasSectionTopDivider(int section, int row) {
        Pair<Integer, Integer> pair = getInnerPosition(section, row);
        if (null != extraInfo) {
            CellType type = getCellType(section, row);
            // Section-level dividers are suppressed on the added header and footer rows.
            if (type == CellType.HEADER || type == CellType.FOOTER) {
                return false;
            }
        }
        return super.hasSectionTopDivider(pair.first, pair.second);
    }

    @Override
    public boolean hasSectionBottomDivider(int section, int row) {
        Pair<Integer, Integer> pair = getInnerPosition(section, row);
        if (null != extraInfo) {
            CellType type = getCellType(section, row);
            if (type == CellType.HEADER || type == CellType.FOOTER) {
                return false;
            }
        }
        return super.hasSectionBottomDivider(pair.first, pair.second);
    }

    @Override
    public DividerInfo getDividerInfo(int section, int row) {
        Pair<Integer, Integer> pair = getInnerPosition(section, row);
        // The provider receives the sentinel row, -1 for a header or -2 for a footer, together
        // with the section. When no provider is set, header and footer rows fall through to the
        // base with that sentinel.
        if (null != dividerInfoProvider) {
            CellType type = getCellType(section, row);
            if (type == CellType.HEADER || type == CellType.FOOTER) {
                return dividerInfoProvider.getDividerInfo(type, pair.first, pair.second);
            }
        }
        return super.getDividerInfo(pair.first, pair.second);
    }
}
