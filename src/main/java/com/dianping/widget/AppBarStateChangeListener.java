/*
 * Turns the raw vertical offsets an AppBarLayout reports into two callbacks for subclasses. Every
 * offset is forwarded with a scroll direction. A state callback fires only when the bar first
 * reaches the fully expanded or fully collapsed end. The latest offset and total range are kept so
 * that currentPositionOverHalf can be asked between callbacks.
 */
package com.dianping.widget;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED
    }

    public enum Orientation {
        UP, DOWN
    }

    /**
     * Offsets are 0 when the bar is fully expanded and grow negative while it collapses, so values
     * run from 0 down to minus the total range.
     */
    private int scrollRange = 0;
    private int lastRange = 0;
    private int totalScrollRange;
    private State currentState = State.EXPANDED;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // An offset rising toward 0 means the bar is expanding. Equal offsets count as UP.
        if (offset > lastRange) {
            onOffsetChanged(appBarLayout, offset, Orientation.DOWN);
        } else {
            onOffsetChanged(appBarLayout, offset, Orientation.UP);
        }
        lastRange = offset;
        scrollRange = offset;
        totalScrollRange = appBarLayout.getTotalScrollRange();
        // Offsets strictly between 0 and the full range leave the state as it was.
        if (offset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        }
    }

    /**
     * Presetting the state decides whether the next end reached fires. For example, after setting
     * COLLAPSED, an offset of 0 reports EXPANDED.
     */
    public void setCurrentState(State currentState) {
        this.currentState = currentState;
    }

    public abstract void onOffsetChanged(AppBarLayout appBarLayout, int offset, Orientation orientation);

    /**
     * @param appBarLayout
     * @param state        展开或收起
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    /**
     * 滑动距离是否<=total的50%
     */
    public boolean currentPositionOverHalf() {
        // Example: offset -120 with a total of 300 gives -0.4, so the result is true.
        float per = (float) scrollRange / totalScrollRange;
        return Math.abs(per) <= 0.5;
    }
}
