package com.dianping.shield.component.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a page's content under its ScTitleBar. A plain bar sits above the content; a transparent
 * bar lies over it, so the content starts at the top of the screen.
 */
public class ScTitleBarContainer extends FrameLayout {

    private final ScTitleBar titleBar;
    private final View contentView;

    public ScTitleBarContainer(Context context, ScTitleBar titleBar, View contentView, boolean isTransparentTitleBar) {
        super(context);
        this.titleBar = titleBar;
        this.contentView = contentView;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (contentView != null) {
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (titleBar != null) {
            addView(titleBar);
        }
        setIsTransparentTitleBar(isTransparentTitleBar);
    }

    public void setIsTransparentTitleBar(boolean isTransparentTitleBar) {
        if (contentView == null || titleBar == null) {
            return;
        }
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.topMargin = isTransparentTitleBar ? 0 : titleBar.getLayoutParams().height;
        contentView.setLayoutParams(params);
    }
}
