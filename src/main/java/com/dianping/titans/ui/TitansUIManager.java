package com.dianping.titans.ui;

import android.graphics.drawable.Drawable;

import com.dianping.dppos.R;
import com.dianping.titans.widget.BaseTitleBar;

/**
 * How a container's title bar looks: its background, back icon, height and title padding. A
 * height or padding of -1 leaves the bar's own. It is a title-bar style, whose icons (search, share...)
 * the page's handlers read.
 */
public class TitansUIManager extends TitleBarStyle {

    private Drawable backgroundDrawable;
    private int backIconId = R.drawable.ic_web_back;
    private int customBackIconId;
    private BaseTitleBar defaultTitleBar;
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

    public void setBackIconId(int backIconId) {
        this.backIconId = backIconId;
    }

    /** The back icon shown in place of the back icon; 0 for none. */
    public int getCustomBackIconId() {
        return customBackIconId;
    }

    public void setCustomBackIconId(int customBackIconId) {
        this.customBackIconId = customBackIconId;
    }

    /** The title bar the container shows in place of its plain one; null for the plain one. */
    public BaseTitleBar getDefaultTitleBar() {
        return defaultTitleBar;
    }

    public void setDefaultTitleBar(BaseTitleBar defaultTitleBar) {
        this.defaultTitleBar = defaultTitleBar;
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
