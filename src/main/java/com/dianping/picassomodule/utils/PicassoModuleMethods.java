/*
 * Names the dispatch methods for page, module and view-controller appear and disappear events and
 * for paint success, load, refresh, load-more and retry. Each value is a string beginning with
 * "dispatch".
 */
package com.dianping.picassomodule.utils;

import com.meituan.android.paladin.b;

public class PicassoModuleMethods {
    static {
        b.a("853e16be08f78a2cc7ad7e2f4fdb8c21");
    }

    public static final String onPaintSuccess = "dispatchOnPaintSuccess";
    public static final String onLoad = "dispatchOnLoad";
    public static final String onRefresh = "dispatchOnRefresh";
    public static final String needLoadMore = "dispatchNeedLoadMore";
    public static final String retryForLoadingFail = "dispatchRetryForLoadingFail";
    public static final String onPageAppear = "dispatchOnPageAppear";
    public static final String onPageDisappear = "dispatchOnPageDisappear";
    public static final String onModuleAppear = "dispatchOnModuleAppear";
    public static final String onModuleDisappear = "dispatchOnModuleDisappear";
    /**
     * The value spells "Vc" in lower case although the constant name uses "VC".
     */
    public static final String onVCAppear = "dispatchOnVcAppear";
    public static final String onVCDisappear = "dispatchOnVcDisappear";
}
