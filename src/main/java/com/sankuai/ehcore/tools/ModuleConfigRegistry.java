package com.sankuai.ehcore.tools;

import com.sankuai.ehcore.module.core.EHPageBase;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The options each enhanced page was opened with (from its url's parameters and the white list),
 * kept while the page lives.
 */
public class ModuleConfigRegistry {
    private static final Map<EHPageBase, ModuleConfig2> CONFIGS = new WeakHashMap<>();

    public static synchronized void register(EHPageBase page) {
        if (page != null && !CONFIGS.containsKey(page)) {
            CONFIGS.put(page, new ModuleConfig2());
        }
    }

    public static synchronized void unregister(EHPageBase page) {
        CONFIGS.remove(page);
    }

    /** The page's options; null for a page that was never registered. */
    public static synchronized ModuleConfig2 get(EHPageBase page) {
        return page == null ? null : CONFIGS.get(page);
    }

    public static class ModuleConfig2 {
        private String url;
        private String reportTag;
        private boolean reportEnabled;
        private boolean noTitleBar;
        private boolean silent;
        private boolean debug;
        private boolean hideStatusBar;
        /** The share of devices (0-100, by uuid) that get the skeleton. */
        private int abPercent = 100;
        private int titleBarHeight;

        /** The page's own url (the one the scheme carries). */
        public void setEndpoint(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /** The scheme url the page was opened by, which its reports are tagged with. */
        public void setLabel(String reportTag) {
            this.reportTag = reportTag;
        }

        public String getReportTag() {
            return reportTag;
        }

        public void setReportEnabled(boolean reportEnabled) {
            this.reportEnabled = reportEnabled;
        }

        public boolean isReportEnabled() {
            return reportEnabled;
        }

        /** The page shows no title bar of its own. */
        public void setEnabled(boolean noTitleBar) {
            this.noTitleBar = noTitleBar;
        }

        public boolean isNoTitleBarConfig() {
            return noTitleBar;
        }

        /** The page shows itself once loaded (autoshow). */
        public void setSilent(boolean silent) {
            this.silent = silent;
        }

        public void setAutoShow(boolean autoShow) {
            this.silent = autoShow;
        }

        public boolean isSilent() {
            return silent;
        }

        /** ehdebug=1: the page's debug log is kept. */
        public void setFallback(boolean debug) {
            this.debug = debug;
        }

        public void setLoaded(boolean hideStatusBar) {
            this.hideStatusBar = hideStatusBar;
        }

        public boolean isHideStatusBar() {
            return hideStatusBar;
        }

        public void setPriority(int abPercent) {
            this.abPercent = abPercent;
        }

        public int getAbPercent() {
            return abPercent;
        }

        /** The host's title bar height, in dp. */
        public void setThreshold(int titleBarHeight) {
            this.titleBarHeight = titleBarHeight;
        }

        /** Skeleton options the white list gives; none in this app. */
        public com.google.gson.JsonElement getSkeletonOptions() {
            return null;
        }

        /** Whether the skeleton's config is fetched from the page's server; not in this app. */
        public boolean isActiveRequest() {
            return false;
        }
    }
}
