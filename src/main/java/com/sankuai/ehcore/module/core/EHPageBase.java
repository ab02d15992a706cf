/*
 * Holds the state and helpers that pages share: the activity, a tracking page key, pause and
 * skeleton flags, a cancellable loading dialog, event reporting with URL details added, and a
 * low-memory gate. Subclasses implement openPage, loadUrl and getEhViewGroup and may override the
 * empty hooks for swipes, pause and dismissal. Cancelling the loading dialog releases the page
 * through EhCoreWrapper.
 */
package com.sankuai.ehcore.module.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.ehcore.EhCoreWrapper;
import com.sankuai.ehcore.horn.HornConfig2;
import com.sankuai.ehcore.module.widget.EHProgressDialog;
import com.sankuai.ehcore.tools.EhLogger;
import com.sankuai.ehcore.tools.ModuleConfigRegistry;
import com.sankuai.ehcore.util.AppUtils;
import com.sankuai.ehcore.util.MemoryUtils;
import com.sankuai.ehcore.util.UrlUtils;

import java.util.Map;

/**
 * 统一处理各个页面的基类
 */

public abstract class EHPageBase {
    protected EHProgressDialog loadingDialog;
    protected Activity activity;
    protected String pageKey;

    protected boolean paused = false;
    protected boolean finishRequested = false;
    protected boolean skeletonEnabled = true;

    private WebView webView;

    public EHPageBase(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // Generated once per instance and passed with each PayStatistics report in EHPage.
        this.pageKey = AppUtil.generatePageInfoKey(this);
    }

    public void showLoadingDialog() {
        // Does nothing while the current dialog is visible, so repeated calls never stack dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) return;

        loadingDialog = new EHProgressDialog(activity);
        // Cancelling goes through DialogCancelListener to onDialogCancel, which releases this
        // page.
        loadingDialog.setOnCancelListener(DialogCancelListener.create(this));
        loadingDialog.show();
    }

    void onDialogCancel(DialogInterface dialog) {
        EhCoreWrapper.release(this);
    }

    /**
     * Returns true only when it actually dismissed a visible dialog. EHPage.showPage uses this to
     * decide whether to restore the hidden content.
     */
    public boolean dismissLoadingDialog(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
            return true;
        }
        return false;
    }

    public boolean isLoadingDialogShowing(){
        return loadingDialog != null;
    }

    public void trackEvent(String name, Map<String, Object> map, boolean explicit) {
        // query stays empty when no URL is registered. Uri.getQuery gives null for a URL that has
        // no query.
        String query = "";
        if(ModuleConfigRegistry.get(this).getUrl() != null){
            Uri uri = Uri.parse(ModuleConfigRegistry.get(this).getUrl());
            query = uri.getQuery();
        }

        // The common fields are put first and the caller's map is added after them.
        EhLogger.reportLog(
                ModuleConfigRegistry.get(this).getReportTag(),
                name,
                new EhLogger.ParamBuilder()
                        .put("url", UrlUtils.getNormalizedUrl(ModuleConfigRegistry.get(this).getUrl()))
                        .put("skeleton", String.valueOf(skeletonEnabled))
                        .put("uuid", AppUtils.getDeviceUuid())
                        .put("query", query)
                        .putAll(map)
                        .build2(),
                explicit);
    }

    public String getUrl(){
        if(webView != null){
            return webView.getUrl();
        }

        // A page without a WebView reports the literal string "null" as its URL.
        return "null";
    }

    public Activity getActivity(){
        return activity;
    }

    public abstract void openPage();

    public void onSwipe(int delta) {
    }

    public void onSwipeAnimated(int direction, boolean animated) {
    }

    public abstract void loadUrl(String url);

    protected boolean isPageAllowed() {
        boolean bRet = false;
        // The do/while(false) works as a block that can be left with break. Either low-memory
        // check leaves bRet false; for example, a low-memory device returns false without asking
        // the system.
        do {
            if (MemoryUtils.isLowMemoryDevice()) {
                break;
            }
            if (MemoryUtils.isSystemLowMemory(activity)) {
                break;
            }
            bRet = true;
        }while(false);
        return bRet;
    }

    protected void prefetchConfig() {
        // EHPage.openPage calls this first, before the config for this URL is loaded.
        HornConfig2.getInstance().invalidate(ModuleConfigRegistry.get(this).getUrl());
    }

    public void onPause() {
    }

    public abstract EHViewGroup getEhViewGroup();

    public void onDismiss() {
    }
}
