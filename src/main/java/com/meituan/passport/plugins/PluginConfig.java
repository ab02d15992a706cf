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

    /** The host's OAuth sign-in settings: this app keeps no session long and names no third-party app. */
    public static class OAuthConfig {
        public boolean isRememberMe() {
            return false;
        }

        public String getThirdAppId() {
            return null;
        }
    }

    private final OAuthConfig oauthConfig = new OAuthConfig();

    public OAuthConfig getOAuthConfig() {
        return oauthConfig;
    }

    public ObservableProvider getObservableProvider() {
        return observableProvider;
    }

    private final RefreshPlugin refreshPlugin = new RefreshPlugin();

    public RefreshPlugin getRefreshPlugin() {
        return refreshPlugin;
    }
}
