/*
 * A PagerSnapHelper whose next snap target can be overridden to an explicit pageIndex, or to one
 * page after or before the position PagerSnapHelper picks. findTargetSnapPosition consumes the
 * pending override, clears all of them, and reports the final position to the listener. The public
 * scroll methods set an override and then start a fling to trigger a snap.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.meituan.android.paladin.b;

public class ViewPagerSnapHelper extends PagerSnapHelper {
    private int position;
    private LazyViewPager.OnPageEndDraggingListener listener;
    private boolean snapToNext = false;
    private boolean snapToPrevious = false;
    public Integer pageIndex;

    static {
        b.a("c7f790d1518d21bd32390187f1e4eab6");
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        // pageIndex wins over snapToNext, which wins over snapToPrevious; for example, a computed
        // position of 3 with snapToNext returns 4.
        if (pageIndex != null) {
            position = pageIndex;
            resetState();
        } else if (snapToNext) {
            position += 1;
            resetState();
        } else if (snapToPrevious) {
            position -= 1;
            resetState();
        }
        if (listener != null) {
            listener.onEndDragging(position);
        }
        return position;
    }

    public void setOnEndDragListener( LazyViewPager.OnPageEndDraggingListener listener) {
        this.listener = listener;
    }

    public void scrollToNext() {
        snapToNext = true;
        // Maximum velocities keep the call on the fling path, so findTargetSnapPosition runs and
        // reads the flag.
        onFling(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void scrollToPrevious() {
        snapToPrevious = true;
        onFling(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private void resetState() {
        snapToNext = false;
        snapToPrevious = false;
        pageIndex = null;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
        onFling(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
