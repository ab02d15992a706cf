package com.dianping.shield.component.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list a Shield page container lays its agents' rows in. A page hears, through its listener
 * {@link b}, when the list's content has its height and when its rows are counted.
 */
public class PageContainerRecyclerView extends RecyclerView {

    public PageContainerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told when the list's content is laid out to its height, and when its rows are counted. */
    public interface b {
        void onViewHeightFinish();

        void onCountFinish();
    }
}
