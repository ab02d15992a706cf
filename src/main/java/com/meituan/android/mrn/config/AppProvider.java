package com.meituan.android.mrn.config;

import com.meituan.android.mrn.engine.AppProviderImpl;

/**
 * The app provider MRN reads: the one the host set through the launcher, else the defaults.
 */
public final class AppProvider {

    private AppProvider() {
    }

    public static IAppProvider instance() {
        IAppProvider provider = MRNStrategyManager.sharedInstance().getAppProvider();
        return provider != null ? provider : AppProviderImpl.instance();
    }
}
