/*
 * Creates the app's shared services lazily by string name and caches each in a field, so later
 * lookups return the same object. Some getService branches call it recursively to build what they
 * depend on: asking for "image" resolves the monitor, which comes from the mapi dispatcher, which
 * first needs the account service. Both public methods are synchronized on the instance, and
 * Java's reentrant locks let those nested calls go ahead on the same thread. The three providers
 * passed to the constructor decide the concrete http, mapi and account objects.
 */
package com.dianping.app;

import android.content.Context;

import com.dianping.configservice.ConfigChangeListener;
import com.dianping.configservice.ConfigService;
import com.dianping.configservice.impl.ConfigFetchTask;
import com.dianping.dataservice.image.impl.DefaultImageService;
import com.dianping.dataservice.mapi.MApiDispatcher;
import com.dianping.dataservice.mapi.MApiServiceHolder;
import com.dianping.dataservice.mapi.UserSession;
import com.dianping.dataservice.mapi.impl.UnauthorizedListener;
import com.dianping.http.HttpServiceFactory;
import com.dianping.http.HttpServiceImpl;
import com.dianping.locationservice.proxy.LocationServiceProxy;
import com.dianping.monitor.MonitorService;
import com.dianping.serviceimpl.account.AccountManager2;
import com.dianping.util.Logger;

import org.json.JSONObject;

class ServiceLocator {
    private MapiServiceProvider serviceFactory;
    private AccountServiceProvider accountProvider;
    private HttpServiceFactory httpProvider;

    private final Context context;

    private HttpServiceImpl httpService;
    private DefaultImageService imageService;
    private MApiDispatcher mapiService;
    private UserSession mapiDebugService;
    private ConfigFetchTask configService;
    private AccountManager2 accountService;
    private LocationServiceProxy locationService;

    /**
     * Handed to the mapi request provider and returned for "tunnel_config"; the same instance
     * serves for the locator's whole lifetime.
     */
    private EmptyTunnelConfig tunnelConfig = new EmptyTunnelConfig();

    static {
        com.meituan.android.paladin.b.a("26a26af1305d98e5a0aa4c03930d70a9");
    }

    /**
     * Config service that holds nothing: getConfig builds a new empty JSONObject on each call, and
     * adding or removing listeners and refresh do nothing, so no listener is ever notified.
     */
    private class EmptyTunnelConfig implements ConfigService {

        @Override
        public JSONObject getConfig() {
            return new JSONObject();
        }

        @Override
        public void addListener(String s, ConfigChangeListener configChangeListener) {

        }

        @Override
        public void refresh() {

        }

        @Override
        public void removeListener(String s, ConfigChangeListener configChangeListener) {

        }
    }

    public ServiceLocator(Context context, MapiServiceProvider serviceFactory, AccountServiceProvider accountFactory, HttpServiceFactory httpFactory) {
        this.context = context;
        this.serviceFactory = serviceFactory;
        this.accountProvider = accountFactory;
        this.httpProvider = httpFactory;
    }

    /**
     * Works only on services already created and never triggers creation, so it does nothing for
     * services not yet built.
     */
    public synchronized void clearCaches() {
        if (imageService != null) {
            imageService.trimToSize(1, 250);
            imageService.trimToSize(2, 40);
        }

        if (mapiService != null) {
            mapiService.trimCache();
        }
    }

    /**
     * Returns the cached service for name, creating it on first request; names are matched exactly
     * and case-sensitively, and an unmatched name is logged and gives null.
     */
    public synchronized Object getService(String name) {
        if ("http".equals(name)) {
            if (httpService == null) {
                httpService = httpProvider.getHttpService(context);
            }
            return httpService;

        } else if ("image".equals(name)) {
            if (imageService == null) {
                // Resolving the monitor here creates the mapi dispatcher, and with it the account
                // service, before the image service exists.
                MonitorService monitorService = (MonitorService) getService("monitor");
                imageService = new DefaultImageService(context, 2, monitorService);
            }
            return imageService;

        } else if ("image_cahce".equals(name)) {
            // Creation goes through the "image" branch, so the cache returned always belongs to
            // the shared image service.
            if (imageService == null)
                getService("image");
            return imageService.getCacheService();

        } else if ("mapi".equals(name) || "mapi_original".equals(name)) {
            if (mapiService == null) {
                // The account service is created first, so the unauthorized listener below has an
                // account to save tokens into.
                if (accountService == null) {
                    getService("account");
                }
                
                // The request provider is put into the static holder, using the empty tunnel
                // config, before the dispatcher is obtained from the policy factory.
                MApiServiceHolder.setProvider(serviceFactory.createMapiRequest(context, tunnelConfig));

                mapiService = serviceFactory.getMapiPolicy(context);
                // When the server reports a new token, it is saved to the account service if one
                // exists; otherwise it is dropped.
                mapiService.setUnauthorizedListener(new UnauthorizedListener() {

                    @Override
                    public void onUnauthorized(String token) {
                        if (accountService != null) {
                            accountService.saveNewToken(token);
                        }
                    }

                });

            }

            return mapiService;

        } else if ("mapi_cache".equals(name)) {
            if (mapiService == null)
                getService("mapi");
            return mapiService.getCacheService();

        } else if ("mapi_debug".equals(name)) {
            if (mapiDebugService == null) {
                mapiDebugService = serviceFactory.getMapiSettings();
            }
            return mapiDebugService;

        } else if ("config".equals(name)) {
            if (configService == null) {
                // Makes sure mapiService is set, because the fetch task is built from the field
                // rather than from this call's return value.
                getService("mapi");
                configService = new ConfigFetchTask(context, mapiService);
            }
            return configService;

        } else if ("tunnel_config".equals(name)) {
            return tunnelConfig;

        } else if ("account".equals(name)) {
            if (accountService == null) {
                accountService = accountProvider.getAccountService(context);
            }
            return accountService;

        } else if ("location".equals(name)) {
            if (locationService == null) {
                locationService = new LocationServiceProxy(context);
            }
            return locationService;

        } else if ("monitor".equals(name)) {
            // the monitor service is provided by the mapi service
            if (mapiService == null)
                getService("mapi_original");
            // "mapi_original" goes through the same branch as "mapi", so the monitor always comes
            // from the shared dispatcher.
            return mapiService.getMonitorService();
        }

        // Reached for any name not matched above, including null.
        Logger.error("unknown service \"" + name + "\"");
        return null;
    }
}
