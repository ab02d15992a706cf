package com.dianping.agentsdk.framework;

import android.graphics.drawable.Drawable;

/**
 * The drawables of the gaps above and below a cell's sections.
 */
public interface SectionDrawableProvider {
    Drawable getSectionHeaderDrawable(int section);

    Drawable getSectionFooterDrawable(int section);
}
