package com.dianping.agentsdk.framework;

import android.graphics.drawable.Drawable;

/**
 * A cell that draws its own row dividers: the drawable, its left offset (below 0: none), whether a
 * row shows one, and which rows of a section show them.
 */
public interface DividerInterface {

    /**
     * Which rows of a section show dividers: as each row says (DEFAULT), all, the top and the end,
     * none, those between rows (MIDDLE), or all but the top.
     */
    enum ShowType {
        DEFAULT, ALL, TOP_END, NONE, MIDDLE, NO_TOP
    }

    Drawable getDivider(int section, int row);

    int dividerOffset(int section, int row);

    boolean showDivider(int section, int row);

    ShowType dividerShowType(int section);
}
