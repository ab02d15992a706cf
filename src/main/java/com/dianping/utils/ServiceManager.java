/*
 * Creates each service lazily inside getService and caches it in its own field, so later lookups
 * return the same object. The method is synchronized, so two threads asking at once never build
 * two copies. Some services build others first: mapi builds account, config and mapi_cache go
 * through mapi, and image goes through monitor. These nested calls re-enter the same lock, which
 * Java monitors allow. stop() touches only services that were already created.
 */
package com.dianping.utils;

import android.content.Context;

import com.dianping.app.IAccountServiceFactory;
import com.dianping.app.IMApiServiceFactory;
import com.dianping.base.app.MerAccountServiceFactory;
import com.dianping.base.app.MerHttpService;
import com.dianping.base.app.MerMApiServiceFactory;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.mapi.MApiServiceHolder;
import com.dianping.app.ServiceManagerHelp;
import com.dianping.dataservice.mapi.BaseDPMapiServiceWrapper;
import com.dianping.dataservice.image.impl.DefaultImageService;
import com.dianping.monitor.MonitorService;
import com.dianping.locationservice.proxy.LocationServiceProxy;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.serviceimpl.config.MyConfigService;
import com.dianping.serviceimpl.monitor.NewDefaultMonitorService;
import com.dianping.serviceimpl.statistics.MyStatisticsService;
import com.dianping.serviceimpl.statistics.NewStatisticsService;
import com.dianping.util.Log;

import org.json.JSONObject;

/**
 * Builds each of the application's services on its first lookup by name and keeps the one instance:
 * "http", "mapi" ("mapi_original"), "mapi_cache", "mapi_debug", "config", "tunnel_config",
 * "account", "location", "statistics", "statistics_new", "push_statistics", "monitor" and "image".
 * An unknown name gives null.
 */
public class ServiceManager {

    /** Where the statistics, push statistics and monitor records are uploaded. */
    public static final String STATISTICS_URL = "https://stat.api.merchant.example/merchant/applog/statistics.bin";
    /**
     * The upload address of the statistics_new service.
     */
    public static final String STATISTICS_NEW_URL = "https://stat.api.merchant.example/merchant/applog/ga.bin";
    public static final String PUSH_STATISTICS_URL = "https://stat.api.merchant.example/merchant/applog/pushstatistics.bin";
    public static final String MONITOR_URL = "https://catdot.merchant.example/broker-service/api/batch";

    /**
     * Kept so that each service can be built from it on its first lookup.
     */
    private final Context context;
    /**
     * Created together with the manager; mapi_debug asks this factory again on every lookup.
     */
    private final IMApiServiceFactory mapiFactory = new MerMApiServiceFactory();
    private final IAccountServiceFactory accountFactory = new MerAccountServiceFactory();

    /**
     * Each field stays null until its name is first looked up; stop() relies on this to skip
     * services that were never built.
     */
    private MerHttpService httpService;
    private BaseDPMapiServiceWrapper mapiService;
    private MyConfigService configService;
    private DefaultAccountService accountService;
    private LocationServiceProxy locationService;
    private MyStatisticsService statisticsService;
    private NewStatisticsService newStatisticsService;
    private MyStatisticsService pushStatisticsService;
    private NewDefaultMonitorService monitorService;
    private DefaultImageService imageService;

    /** The config the network layer reads before the app config is fetched: always empty. */
    private final ConfigService tunnelConfig = new ConfigService() {
        @Override
        public void addListener(String key, ConfigChangeListener listener) {
        }

        @Override
        public JSONObject getConfig() {
            // Returns a new empty object on each call, so a caller that changes it does not affect
            // later readers.
            return new JSONObject();
        }

        @Override
        public void refresh() {
        }

        @Override
        public void removeListener(String key, ConfigChangeListener listener) {
        }
    };

    public ServiceManager(Context context) {
        this.context = context;
    }

    public synchronized Object getService(String name) {
        if ("http".equals(name)) {
            if (httpService == null) {
                httpService = new MerHttpService(context);
            }
            return httpService;
        } else if ("mapi".equals(name) || "mapi_original".equals(name)) {
            if (mapiService == null) {
                // the account comes first: the mapi headers read its token
                getService("account");
                // tunnelConfig is passed here instead of "config", because building config calls
                // getService("mapi"), which would return here before mapiService is set and
                // recurse without end.
                MApiServiceHolder.setProvider(mapiFactory.getMApiServiceProvider(context, tunnelConfig));
                mapiService = mapiFactory.getMApiService(context);
                // The same instance is also stored in the static ServiceManagerHelp.mapi_orig
                // field.
                ServiceManagerHelp.mapi_orig = mapiService;
            }
            return mapiService;
        } else if ("mapi_cache".equals(name)) {
            // Nothing is cached here: each lookup builds mapi if needed and asks it for its cache
            // service.
            return ((BaseDPMapiServiceWrapper) getService("mapi")).getCacheService();
        } else if ("mapi_debug".equals(name)) {
            // This lookup neither builds mapi nor caches anything.
            return mapiFactory.getMApiDebugAgent();
        } else if ("config".equals(name)) {
            if (configService == null) {
                // Needs mapi, so a first lookup of config also builds account and mapi.
                configService = new MyConfigService(context, (BaseDPMapiServiceWrapper) getService("mapi"));
            }
            return configService;
        } else if ("tunnel_config".equals(name)) {
            return tunnelConfig;
        } else if ("account".equals(name)) {
            if (accountService == null) {
                accountService = accountFactory.getAccountService(context);
            }
            return accountService;
        } else if ("location".equals(name)) {
            if (locationService == null) {
                locationService = new LocationServiceProxy(context);
            }
            return locationService;
        } else if ("statistics".equals(name)) {
            if (statisticsService == null) {
                statisticsService = new MyStatisticsService(context, STATISTICS_URL);
            }
            return statisticsService;
        } else if ("statistics_new".equals(name)) {
            if (newStatisticsService == null) {
                newStatisticsService = new NewStatisticsService(context, STATISTICS_NEW_URL);
            }
            return newStatisticsService;
        } else if ("push_statistics".equals(name)) {
            if (pushStatisticsService == null) {
                // Uses the same class as statistics, with its own name and URL, so the two counts
                // stay separate instances.
                pushStatisticsService = new MyStatisticsService(context, "push_statistics", PUSH_STATISTICS_URL);
            }
            return pushStatisticsService;
        } else if ("monitor".equals(name)) {
            if (monitorService == null) {
                monitorService = new NewDefaultMonitorService(context, MONITOR_URL);
            }
            return monitorService;
        } else if ("image".equals(name)) {
            if (imageService == null) {
                // Looking up image builds monitor first if it is not built yet.
                imageService = new DefaultImageService(context, 2, (MonitorService) getService("monitor"));
            }
            return imageService;
        }
        // A wrong name shows only in this log; callers that cast the result receive null.
        Log.e("ServiceManager", "unknown service \"" + name + "\"");
        return null;
    }

    /**
     * The application has stopped: the statistics are written out and the location stops.
     */
    public synchronized void stop() {
        // The fields are not cleared, so a later getService returns these same flushed or stopped
        // instances.
        if (statisticsService != null) {
            statisticsService.flush();
        }
        if (newStatisticsService != null) {
            newStatisticsService.flush();
        }
        if (pushStatisticsService != null) {
            pushStatisticsService.flush();
        }
        // The http, mapi, config, account, monitor and image services are left as they are.
        if (locationService != null) {
            locationService.stop();
        }
    }
}
