package com.dianping.picassocontroller.module;

/**
 * The page's navigator: the items a page puts on its navigation bar (INavBar) come as
 * NavItemArgument. No built file reads an item's fields (the bar's item view is in no file), so
 * none are written.
 */
public class NavigatorModule {

    public static class NavItemArgument {
    }
}
