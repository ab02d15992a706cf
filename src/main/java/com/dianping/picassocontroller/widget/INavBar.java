/*
 * Contract for a navigation bar: background and shadow colors, a title, left and right item
 * arrays, each with a click listener, and visibility. BaseNavBar satisfies setBackgroundColor
 * through View's own method.
 */
package com.dianping.picassocontroller.widget;

import android.view.View;

import com.dianping.picassocontroller.module.NavigatorModule;

public interface INavBar {
    void setBackgroundColor(int color);
    void setTitle(NavigatorModule.NavItemArgument title, View.OnClickListener onNavItemClickListener);
    void setRightItems(NavigatorModule.NavItemArgument[] navItemArgument, View.OnClickListener onNavItemClickListener);
    void setLeftItems(NavigatorModule.NavItemArgument[] navItemArgument, View.OnClickListener onNavItemClickListener);
    void setShadowColor(int color);
    boolean isHidden();
    void setHidden(boolean hidden);
}
