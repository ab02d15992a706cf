package com.dianping.agentsdk.framework;

import android.graphics.drawable.Drawable;

/** A cell that paints the gaps before and after its sections. */
public interface SectionHeaderFooterDrawableInterface {
    Drawable getHeaderDrawable(int section);

    Drawable getFooterDrawable(int section);
}
