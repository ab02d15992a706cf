package com.dianping.shield.component.entity;

/**
 * One scroll of a page's list, as a scroll event reports it: the offsets and velocities, the size
 * of the content and of the scrolling view (the MRN module page hands it to JS as React Native's
 * scroll event).
 */
public class ScrollEventBean {
    private final int scrollX;
    private final int scrollY;
    private final float xVelocity;
    private final float yVelocity;
    private final int contentWidth;
    private final int contentHeight;
    private final int scrollViewWidth;
    private final int scrollViewHeight;

    public ScrollEventBean(int scrollX, int scrollY, float xVelocity, float yVelocity, int contentWidth, int contentHeight,
                           int scrollViewWidth, int scrollViewHeight) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.xVelocity = xVelocity;
        this.yVelocity = yVelocity;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.scrollViewWidth = scrollViewWidth;
        this.scrollViewHeight = scrollViewHeight;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public float getXVelocity() {
        return xVelocity;
    }

    public float getYVelocity() {
        return yVelocity;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getScrollViewWidth() {
        return scrollViewWidth;
    }

    public int getScrollViewHeight() {
        return scrollViewHeight;
    }
}
