package com.dianping.titans.ui;

import android.graphics.drawable.Drawable;

import com.dianping.dppos.R;

/**
 * How a container's title bar looks: its background, back icon, height and title padding. A
 * height or padding of -1 leaves the bar's own.
 */
public class TitansUIManager {

    private Drawable backgroundDrawable;
    private int backIconId = R.drawable.ic_web_back;
    private int titleHeight = -1;
    private int titlePaddingLeft = -1;
    private int titlePaddingTop = -1;
    private int titlePaddingRight = -1;
    private int titlePaddingBottom = -1;

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public int getBackIconId() {
        return backIconId;
    }

    public int getTitleHeight() {
        return titleHeight;
    }

    public int getTitlePaddingLeft() {
        return titlePaddingLeft;
    }

    public int getTitlePaddingTop() {
        return titlePaddingTop;
    }

    public int getTitlePaddingRight() {
        return titlePaddingRight;
    }

    public int getTitlePaddingBottom() {
        return titlePaddingBottom;
    }
}
