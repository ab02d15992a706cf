/*
 * Wraps a web page's content view in an EH page container when its URL qualifies. wrap delegates
 * to wrapWithMode, which parses query flags from the URL into a parameter map. It then checks that
 * EhCore is initialized and that the URL passes the HornConfig2 block list and whitelist. If so,
 * it creates a page through EHPageRegistry, appends to the WebView user agent, copies the flags
 * and title bar state into the page's ModuleConfig2, and opens the page. On failed checks or null
 * input the original view comes back unchanged; autoShow, applyProgressColor and release later act
 * on the same per-activity page.
 */
package com.sankuai.ehcore;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.utils.DimensionUtils;
import com.google.gson.JsonArray;
import com.sankuai.ehcore.debug.LogcatDialog;
import com.sankuai.ehcore.horn.HornConfig2;
import com.sankuai.ehcore.module.core.EHPage;
import com.sankuai.ehcore.module.core.EHPageBase;
import com.sankuai.ehcore.module.core.EHPageRegistry;
import com.sankuai.ehcore.tools.EhLogger;
import com.sankuai.ehcore.tools.ModuleConfigRegistry;
import com.sankuai.ehcore.util.JsonUtils;
import com.sankuai.ehcore.util.UrlUtils;
import com.sankuai.meituan.android.knb.KNBWebCompat;

import java.util.HashMap;
import java.util.Map;

public class EhCoreWrapper {

    private EhCoreWrapper() {
        // noop
    }

    /**
     * 外部用于构建增强组件的统一入口
     */
    public static View wrap(Activity activity, View content, KNBWebCompat knbDelegate, String url) {
        // wrap always passes 104, so every mode != 101 branch below runs: the log dialog is
        // cleared, the environment checks apply and the user agent is extended.
        return wrapWithMode(activity, content, knbDelegate, url, 104);
    }

    private static View wrapWithMode(Activity activity, View viewContent, KNBWebCompat knbDelegate, String url, int mode) {
        // Any null argument or an empty URL returns the given view as is, without building a page.
        if (activity == null || viewContent == null || knbDelegate == null || TextUtils.isEmpty(url)) {
            return viewContent;
        }

        if (mode != 101) {
            LogcatDialog.clear();
        }

        try {
            // Title bar visibility and height are read first and handed to wrapContent, where
            // applyOptions stores them in the page config.
            viewContent = wrapContent(
                    activity, viewContent, knbDelegate.getWebView(), url, mode, buildTitleConfig(activity, knbDelegate));
            applyProgressColor(activity, knbDelegate);
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
            // 兜底移除 View
            viewContent = removeFromParent(viewContent);
        }

        return viewContent;
    }

    /**
     * 自动尝试展示 silent 容器
     */
    public static void autoShow(Activity activity) {
        try {
            // The silent flag comes from applyOptions, set when the URL had ehautoshow=1 or the
            // matching whitelist entry had autoshow true; any exception from the lookup or
            // showPage is only logged.
            if (getConfig(activity).isSilent()) {
                if (EHPageRegistry.getPage(activity) != null) {
                    EhLogger.logInfo("支持autoshow");
                    ((EHPage) EHPageRegistry.getPage(activity)).showPage(false);
                }
            }
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
        }
    }

    /**
     * 隐藏 progress
     */
    public static void applyProgressColor(Activity activity, KNBWebCompat knbDelegate) {
        try {
            // applyOptions always enables reporting, so for every page it built the progress color
            // becomes 0, a fully transparent ARGB value.
            if (getConfig(activity).isReportEnabled()) {
                knbDelegate.getTitleBarHost().setProgressColor(0);
            }
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());

        }
    }

    /**
     * Activity onDestroy时回收View
     */
    public static void release(EHPageBase page) {
        EhLogger.logInfo("Activity 销毁，正在调用 EHCore.release");
        if (page != null) {

            LogcatDialog.clear();

            // An activity still showing the loading dialog is finished before the page is
            // dismissed.
            if (page.isLoadingDialogShowing()) {
                page.getActivity().finish();
            }

            page.onDismiss();

            // release Timer
            EhLogger.ElapsedTimer.clear();

            ModuleConfigRegistry.unregister(page);

            // release registered page
            EHPageRegistry.removePage(page.getActivity());

        }
    }

    private static View wrapContent(Activity activity, View viewContent, WebView webView, String url, int mode, WrapConfig wrapConfig) {
        EhLogger.logInfo("进入wrapContent，正在判断初始化环境...", "传入url：" + url);

        // Parsed before the mode check because both isWhitelisted and applyOptions read this map.
        HashMap<String, String> params = parseParams(activity, url);

        if (mode != 101) {
            // 组件化环境检测
            EhLogger.logInfo("组件化环境检测");
            if (!EhCore.isInitialized()) {
                EhLogger.logInfo("错啦！请在Application中调用EHCoreInit.init初始化EH");
                return viewContent;
            }

            // isWhitelisted may add "ab" and "autoshow" entries to params, which applyOptions then
            // turns into config flags.
            if (!isWhitelisted(params)) {
                return viewContent;
            }
        }

        EhLogger.logInfo("环境正常，正在构建EH模块...");
        EHPageBase page = EHPageRegistry.createPage(activity, viewContent, webView, mode);
        setUserAgent(webView, mode);
        applyOptions(page, params, wrapConfig);
        page.openPage();

        // Callers must use this container instead of the view they passed in.
        return page.getEhViewGroup();
    }

    private static void setUserAgent(WebView webView, int mode) {
        if (mode != 101) {
            String originUserAgent = webView.getSettings().getUserAgentString();
            // Each call appends the suffix again, so wrapping the same WebView twice leaves "
            // EH/5.1.1" in the user agent twice.
            webView.getSettings().setUserAgentString(originUserAgent + " EH/5.1.1");
        }
        EhLogger.logInfo("页面 UA", webView != null ? webView.getSettings().getUserAgentString() : "");
    }


    private static HashMap<String, String> parseParams(Activity activity, String url) {

        HashMap<String, String> params = new HashMap<>();

        params.put("schemeUrl", url);

        // The "http" prefix also covers https. Any other scheme takes the page URL from its "url"
        // query parameter, kept only when non-empty and hierarchical.
        if (url.startsWith("http") || url.startsWith("https")) {
            params.put("url", url);
        } else {

            String pageUrl = UrlUtils.getQueryParamFromUrl(url, "url");
            if (!TextUtils.isEmpty(pageUrl) && Uri.parse(pageUrl).isHierarchical()) {
                params.put("url", pageUrl);
            } else {
                // This marker makes isWhitelisted reject the URL before any HornConfig2 lookup.
                params.put("invalid_url", "1");
            }
        }

        // A flag is recorded only for the exact value "1" ("2" for future); other values are
        // ignored. Some keys are renamed: ehautoshow becomes autoshow, and future=2 becomes
        // nostatusbar.
        if ("1".equals(UrlUtils.getQueryParamFromUrl(url, "ehwebview"))) {
            params.put("ehwebview", "1");
        }

        if ("1".equals(UrlUtils.getQueryParamFromUrl(url, "notitlebar"))) {
            params.put("notitlebar", "1");
        }

        if ("1".equals(UrlUtils.getQueryParamFromUrl(url, "ehdebug"))) {
            params.put("ehdebug", "1");
        }

        if ("1".equals(UrlUtils.getQueryParamFromUrl(url, "ehautoshow"))) {
            params.put("autoshow", "1");
        }

        if ("2".equals(UrlUtils.getQueryParamFromUrl(url, "future"))) {
            params.put("nostatusbar", "2");
        }

        return params;
    }

    private static void applyOptions(EHPageBase page, HashMap<String, String> config, WrapConfig wrapConfig) {
        // register must run before the get calls below, which all read the config created here for
        // this page.
        ModuleConfigRegistry.register(page);

        ModuleConfigRegistry.get(page).setReportEnabled(true);

        ModuleConfigRegistry.get(page).setEndpoint(config.get("url"));

        ModuleConfigRegistry.get(page).setLabel(config.get("schemeUrl"));

        ModuleConfigRegistry.get(page).setReportEnabled(true);

        if (config.containsKey("ehwebview")) {
            ModuleConfigRegistry.get(page).setReportEnabled(true);
        }

        // A notitlebar flag and a hidden title bar both set the same enabled flag.
        if (config.containsKey("notitlebar")) {
            ModuleConfigRegistry.get(page).setEnabled(true);
        }

        if (config.containsKey("autoshow")) {
            ModuleConfigRegistry.get(page).setSilent(true);
        }

        if (config.containsKey("ehdebug")) {
            ModuleConfigRegistry.get(page).setFallback(true);
        }

        if (config.containsKey("nostatusbar")) {
            ModuleConfigRegistry.get(page).setLoaded(true);
        }

        // The value is the string stored by isWhitelisted; an entry whose ab is not an integer
        // arrives as "2147483647", Integer.MAX_VALUE.
        if (config.containsKey("ab")) {
            ModuleConfigRegistry.get(page).setPriority(Integer.valueOf(config.get("ab")));
        }

        if (wrapConfig.isHidden()) {
            ModuleConfigRegistry.get(page).setEnabled(true);
        }

        // Title bar height in dp, or 0 when the host title bar is not a BaseTitleBar.
        ModuleConfigRegistry.get(page).setThreshold(wrapConfig.getHeight());
    }

    /**
     * Carries title bar state from buildTitleConfig to applyOptions; height defaults to 0 and
     * hidden to false.
     */
    private static class WrapConfig {
        private int height;
        private boolean hidden;

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }

    private static WrapConfig buildTitleConfig(Activity activity, KNBWebCompat knbDelegate) {
        WrapConfig wrapConfig = new WrapConfig();
        if (knbDelegate.getTitleBarHost() instanceof BaseTitleBar) {
            BaseTitleBar titleBarHost = (BaseTitleBar) knbDelegate.getTitleBarHost();

            // GONE and INVISIBLE both count as hidden.
            if (titleBarHost.getVisibility() == View.GONE || titleBarHost.getVisibility() == View.INVISIBLE) {
                wrapConfig.setHidden(true);
            }

            // The layout height in pixels becomes dp; for example 144 px at density 3.0 gives 48.
            wrapConfig.setHeight(DimensionUtils.px2dip(activity, titleBarHost.getLayoutParams().height));
        }
        return wrapConfig;
    }

    private static ModuleConfigRegistry.ModuleConfig2 getConfig(Activity activity) {
        return ModuleConfigRegistry.get(EHPageRegistry.getPage(activity));
    }

    private static boolean isWhitelisted(Map<String, String> params) {

        String url = params.get("url");

        boolean isInvalidUrl = params.containsKey("invalid_url");

        if (isInvalidUrl || TextUtils.isEmpty(url)) {
            return false;
        }

        // The block list is checked before the whitelist, so a blocked URL is rejected even when a
        // whitelist entry matches it.
        if (HornConfig2.getInstance().isBlocked(url)) {
            return false;
        }

        JsonArray whitelist = HornConfig2.getInstance().getWhitelist();
        // 匹配是否在白名单内，并获取匹配白名单元素
        for (int i = 0; whitelist != null && i < whitelist.size(); i++) {
            String wlUrl = JsonUtils.getStringOr(JsonUtils.toMap(whitelist.get(i)).get("url"), "");
            if (!TextUtils.isEmpty(wlUrl) && !TextUtils.isEmpty(params.get("url"))) {
                if (UrlUtils.isUrlMatch(wlUrl, params.get("url"))) {
                    EhLogger.logInfo("组件化白名单匹配生效");

                    if (JsonUtils.getMember(whitelist.get(i), "ab") != null) {
                        params.put("ab", Integer.toString(
                                JsonUtils.getIntOr(JsonUtils.getMember(whitelist.get(i), "ab"), Integer.MAX_VALUE)));
                    }

                    // An autoshow member that is missing or not a boolean counts as false.
                    if (JsonUtils.getBooleanOr(JsonUtils.getMember(whitelist.get(i), "autoshow"), false)) {
                        params.put("autoshow", "1");
                    }

                    return true;
                }
            }
        }
        // ehwebview=1 in the URL admits a page with no whitelist match, but never a blocked or
        // invalid URL, since those return earlier.
        if (params.containsKey("ehwebview")) {
            return true;
        }

        return false;
    }

    /**
     * A null view passes through; otherwise the same view is returned, detached when its parent is
     * a ViewGroup.
     */
    private static View removeFromParent(View content) {
        if (content != null) {
            ViewParent parent = content.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(content);
            }
        }
        return content;
    }


}
