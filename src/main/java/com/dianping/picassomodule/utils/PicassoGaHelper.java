package com.dianping.picassomodule.utils;

/**
 * Names the speed records of module pages.
 */
public class PicassoGaHelper {

    /** The record of one of a page's actions: the page's name and the action, joined by '_'. */
    public static String buildGaKey(String pageName, String action) {
        return pageName + "_" + action;
    }
}
