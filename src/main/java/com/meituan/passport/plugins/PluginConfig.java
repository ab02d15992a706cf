package com.meituan.passport.plugins;

import rx.Observable;

/**
 * The plugins the host hands to passport; where it sets none, passport's own defaults are used.
 */
public class PluginConfig {

    private static final PluginConfig INSTANCE = new PluginConfig();

    /**
     * Gives the device fingerprint that each passport request sends along with the uuid
     * (RxUtils.zipWithToken).
     */
    public abstract static class ObservableProvider {
        public abstract Observable<String> getObservable();
    }

    private PluginStatus pluginStatus = new PluginStatus();
    private OAuthLoginPlugin oauthPlugin = new OAuthLoginPlugin() {
    };

    /** The host hands in no fingerprint plugin: requests go without one. */
    private ObservableProvider observableProvider = new ObservableProvider() {
        @Override
        public Observable<String> getObservable() {
            return Observable.just("");
        }
    };

    public static PluginConfig getInstance() {
        return INSTANCE;
    }

    public PluginStatus getPluginStatus() {
        return pluginStatus;
    }

    public OAuthLoginPlugin getOAuthPlugin() {
        return oauthPlugin;
    }

    public ObservableProvider getObservableProvider() {
        return observableProvider;
    }
}
