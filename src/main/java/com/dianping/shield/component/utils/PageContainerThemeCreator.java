package com.dianping.shield.component.utils;

import com.dianping.shield.feature.LoadingAndLoadingMoreCreator;

/**
 * The look of every page container: an app sets one through ShieldPlatformCustomization, and pages
 * take their loading, failure and empty views from it.
 */
public class PageContainerThemeCreator {

    private LoadingAndLoadingMoreCreator loadingCreator;

    public void setLoadingCreator(LoadingAndLoadingMoreCreator loadingCreator) {
        this.loadingCreator = loadingCreator;
    }

    public LoadingAndLoadingMoreCreator getLoadingCreator() {
        return loadingCreator;
    }
}
