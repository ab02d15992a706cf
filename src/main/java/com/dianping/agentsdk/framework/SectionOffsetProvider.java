package com.dianping.agentsdk.framework;

import android.graphics.drawable.Drawable;

/**
 * A cell that sets the left and right offsets (px) of its row dividers, and their drawable.
 */
public interface SectionOffsetProvider {
    int getDividerLeftOffset(int section, int row);

    int getDividerRightOffset(int section, int row);

    Drawable getDividerDrawable(int section, int row);
}
