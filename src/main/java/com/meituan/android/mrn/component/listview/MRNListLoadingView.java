package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * The header (or footer) of a pull-to-refresh list: MRNListPullToRefreshBaseLayout tells it each
 * step of a pull (how far, pulled enough to refresh, refreshing, done, back to rest).
 */
public abstract class MRNListLoadingView extends FrameLayout {

    public MRNListLoadingView(Context context) {
        super(context);
    }

    /** Pulled, not yet far enough to refresh. */
    public abstract void pullToRefresh();

    /** Pulled far enough: letting go refreshes. */
    public abstract void releaseToRefresh();

    /** Back at rest. */
    public abstract void reset();

    public abstract void refreshing();

    /** The refresh finished. */
    public abstract void completed();

    /** How far it is pulled, as a share of its own height. */
    public abstract void onPullY(float pullPercent);

    public abstract void setFrameImageBackground(Drawable drawable);

    public abstract void setFrameImageVisibility(int visibility);

    public abstract void setPullImageDrawable(Drawable drawable);

    public abstract void setPullImageDrawable(Drawable drawable, boolean isAnimation);

    public abstract void setPullImageVisibility(int visibility);
}
