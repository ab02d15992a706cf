/*
 * Overrides the divider queries of the wrapped adapter from several optional sources: extraInfo as
 * a DividerInterface, plus section and row offset providers, a per-section divider info provider
 * and a per-cell divider provider, each set through its setter after construction. Every query
 * tries its sources in a fixed order and falls back to the wrapper's default only when none of
 * them applies.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.agentsdk.framework.DividerInterface;
import com.dianping.agentsdk.framework.DividerInfoProvider;
import com.dianping.agentsdk.framework.SectionOffsetProvider;
import com.dianping.agentsdk.framework.RowOffsetProvider;
import com.dianping.agentsdk.sectionrecycler.divider.CellDividerProvider;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.entity.CellType;

public class SectionDividerPieceAdapter extends WrapperPieceAdapter<DividerInterface> {
    protected SectionOffsetProvider sectionOffsets;
    protected RowOffsetProvider rowOffsets;
    protected DividerInfoProvider dividerInfoProvider;
    protected CellDividerProvider cellDividerProvider;

    public SectionDividerPieceAdapter(@NonNull Context context, @NonNull PieceAdapter delegate, DividerInterface extraInfo) {
        super(context, delegate, extraInfo);
    }

    public void setSectionOffsets(SectionOffsetProvider sectionOffsets) {
        this.sectionOffsets = sectionOffsets;
    }

    public void setRowOffsets(RowOffsetProvider rowOffsets) {
        this.rowOffsets = rowOffsets;
    }

    public void setDividerInfoProvider(DividerInfoProvider dividerInfoProvider) {
        this.dividerInfoProvider = dividerInfoProvider;
    }

    public void setCellDividerProvider(CellDividerProvider cellDividerProvider) {
        this.cellDividerProvider = cellDividerProvider;
    }

    @Override
    public DividerInfo getDividerInfo(int section, int row) {
        DividerInfo dividerInfo = null;
        if (cellDividerProvider != null) {
            dividerInfo = cellDividerProvider.getDividerInfo(CellType.NORMAL, section, row);
        }

        if (dividerInfo == null && dividerInfoProvider != null) {
            dividerInfo = dividerInfoProvider.getDividerInfo(section);
        }


        if (dividerInfo != null) return dividerInfo;

        return super.getDividerInfo(section, row);
    }

    @Override
    public Drawable getCustomDivider(int section, int row) {
        // Used only when extraInfo also implements SectionOffsetProvider, and its drawable is
        // returned even if null.
        if (extraInfo != null && extraInfo instanceof SectionOffsetProvider) {
            return ((SectionOffsetProvider) extraInfo).getDividerDrawable(section, row);
        }

        return super.getCustomDivider(section, row);
    }

    @Override
    public Rect getDividerPadding(final int section, int row) {
        // Only left and right come from the provider; top and bottom stay 0.
        if (sectionOffsets != null) {
            Rect rect = new Rect();
            rect.left = sectionOffsets.getDividerLeftOffset(section, row);
            rect.right = sectionOffsets.getDividerRightOffset(section, row);
            return rect;
        }

        return super.getDividerPadding(section, row);
    }

    @Override
    public Drawable getDivider(int section, int row) {
        // Any non-null extraInfo decides the drawable, so a null from it replaces the default
        // divider.
        if (extraInfo != null) {
            return extraInfo.getDivider(section, row);
        }

        return super.getDivider(section, row);
    }

    @Override
    public Rect getDividerOffsetRect(int section, int row) {
        if (rowOffsets != null) {
            Rect rect = new Rect();
            rect.left = rowOffsets.getDividerLeftOffset(section, row);
            rect.right = rowOffsets.getDividerRightOffset(section, row);
            // Row offsets win unless both sides are negative. For example, left -1 and right 0
            // still returns that rect, while -1 and -1 falls through to extraInfo.
            if (rect.left < 0 && rect.right < 0) { //都没有才会使用extrainfo

            } else {
                return rect;
            }
        }

        if (extraInfo != null) {
            int dividerOffset = extraInfo.dividerOffset(section, row);

            // A negative offset means no offset rect at all; an offset of 16 gives a rect with
            // only left set to 16.
            if (dividerOffset < 0) return null;

            Rect rect = new Rect();
            rect.left = dividerOffset;
            return rect;
        }

        return super.getDividerOffsetRect(section, row);
    }

    @Override
    public boolean shouldShowTopDivider(int section, int row) {
        if (extraInfo != null) {
            // dividerShowType is called up to three times here. Null and DEFAULT defer to
            // showDivider, and values not listed in the switch fall through to the default below.
            if (extraInfo.dividerShowType(section) == null || extraInfo.dividerShowType(section) == DividerInterface.ShowType.DEFAULT) {
                return extraInfo.showDivider(section, row);
            } else {
                switch (extraInfo.dividerShowType(section)){
                    case ALL:
                        return true;
                    case TOP_END:
                        return true;
                    case NONE:
                        return false;
                    case MIDDLE:
                        return false;
                    case NO_TOP:
                        return false;
                }
            }
        }


        return super.shouldShowTopDivider(section, row);
    }

    @Override
    public boolean shouldShowBottomDivider(int section, int row) {
        if (extraInfo == null) {
            return super.shouldShowBottomDivider(section, row);
        }
        // For the bottom divider, TOP_END keeps only the last row's and MIDDLE keeps all but the
        // last. With 4 rows, only row 3 shows under TOP_END and rows 0 to 2 under MIDDLE. NO_TOP
        // and other values take the default.
        if (extraInfo.dividerShowType(section) == null || extraInfo.dividerShowType(section) == DividerInterface.ShowType.DEFAULT) {
            return extraInfo.showDivider(section, row);
        } else {
            switch (extraInfo.dividerShowType(section)) {
                case ALL:
                    return true;
                case TOP_END:
                    return row == this.getRowCount(section) - 1;
                case NONE:
                    return false;
                case MIDDLE:
                    return row != this.getRowCount(section) - 1;
                default:
                    return super.shouldShowBottomDivider(section, row);
            }
        }
    }
}
