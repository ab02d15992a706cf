/*
 * Setters that a loading indicator layout offers for its pull, release, refreshing and
 * last-updated labels, its colors and backgrounds, its loading drawable, its visibility and its
 * text typeface.
 */
package com.dianping.widget;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setBackgroundColor(int color);

    void setLoadingDrawable(Drawable drawable);

    void setLoadingLayoutBackground(Drawable backgroundDrawable);

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingVisible(boolean visible);

    void setTextTypeface(Typeface tf);
}
