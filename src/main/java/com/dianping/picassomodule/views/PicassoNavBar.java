package com.dianping.picassomodule.views;

import android.content.Context;
import android.view.View;

import com.dianping.agentsdk.framework.Bridge;
import com.dianping.picassocontroller.module.NavigatorModule;
import com.dianping.picassocontroller.widget.INavBar;

/**
 * The navigation bar a module page's script sets through its host: the page shows in its screen's
 * own title bar, so this bar keeps what the script sets (its colours, whether it is hidden, its
 * title and items with their click listener) for the page to read.
 */
public class PicassoNavBar implements INavBar {

    private final Context context;
    private final Bridge bridge;
    private int backgroundColor;
    private int shadowColor;
    private boolean hidden;
    private NavigatorModule.NavItemArgument title;
    private NavigatorModule.NavItemArgument[] leftItems;
    private NavigatorModule.NavItemArgument[] rightItems;
    private View.OnClickListener onNavItemClickListener;

    public PicassoNavBar(Context context, Bridge bridge) {
        this.context = context;
        this.bridge = bridge;
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public void setTitle(NavigatorModule.NavItemArgument title, View.OnClickListener onNavItemClickListener) {
        this.title = title;
        this.onNavItemClickListener = onNavItemClickListener;
    }

    @Override
    public void setRightItems(NavigatorModule.NavItemArgument[] navItemArgument, View.OnClickListener onNavItemClickListener) {
        rightItems = navItemArgument;
        this.onNavItemClickListener = onNavItemClickListener;
    }

    @Override
    public void setLeftItems(NavigatorModule.NavItemArgument[] navItemArgument, View.OnClickListener onNavItemClickListener) {
        leftItems = navItemArgument;
        this.onNavItemClickListener = onNavItemClickListener;
    }

    @Override
    public void setShadowColor(int color) {
        shadowColor = color;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
