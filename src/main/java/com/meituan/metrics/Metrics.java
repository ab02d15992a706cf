/*
 * Process-wide entry point for metrics collection. getInstance lazily builds the singleton. init,
 * called once with a context and a MetricsConfig, stores the application context and config,
 * starts thread metrics, traffic tracking and Babel, and creates the shared MetricsCore and page
 * report cache. A background thread then schedules traffic cleanup, applies remote config and
 * starts the reporter. The remote config, together with the local config, decides whether lag or
 * ANR monitoring, the big-image listener, the start speed meter and the sampler are active.
 */
package com.meituan.metrics;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.crashreporter.ExceptionReporter;
import com.meituan.metrics.cache.PageReportCache;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.config.MetricsRemoteConfigV2;
import com.meituan.metrics.laggy.LagMonitor;
import com.meituan.metrics.net.report.MetricsReporter;
import com.meituan.metrics.sampler.SamplerManager;
import com.meituan.metrics.speedmeter.SpeedMeter;
import com.meituan.metrics.traffic.TrafficManager;
import com.meituan.metrics.traffic.image.BigImageListener;
import com.meituan.metrics.util.MetricsLog;
import com.meituan.metrics.util.thread.ThreadMetricsManager;
import com.meituan.snare.DefaultSnareCallback;
import com.meituan.snare.SnareCallback;

public class Metrics {

    /**
     * Static, so setDebugEnabled on any instance changes it. When true, applyRemoteConfig logs the
     * remote config it applied.
     */
    public static boolean debugEnabled = false;

    private Context context;
    private MetricsConfig config;

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile Metrics instance;
    /**
     * Static and set only by init, so getMetricsCore returns null until init has run.
     */
    private static MetricsCore metricsCore;

    private final InterceptorChain interceptorChain = new InterceptorChain();

    /**
     * Created when the singleton is constructed, before init, and handed out by getAppSpeedMeter.
     */
    private SpeedMeter speedMeter = SpeedMeter.createPage();

    static {
        PaladinResources.register("f2afdaee4b147b45cca0608280c1615e");
    }

    protected Metrics() {
    }

    public static Metrics getInstance() {
        if (instance == null) {
            synchronized (Metrics.class) {
                if (instance == null) {
                    instance = new Metrics();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public static MetricsCore getMetricsCore() {
        return metricsCore;
    }

    public InterceptorChain getInterceptorChain() {
        return interceptorChain;
    }

    /**
     * Only the first call initializes; later calls log a warning and return this, keeping the
     * first context and config. The context is reduced to its application context, so no Activity
     * is held. The steps before the background task run on the calling thread in order, and
     * metricsCore exists when init returns.
     */
    public Metrics init(Context context, @NonNull final MetricsConfig config) {
        if (this.context != null) {
            MetricsLog.warn("Metrics", "Metrics already initialized.");
            return this;
        }
        final Context appContext = context.getApplicationContext();
        this.context = appContext;

        ThreadMetricsManager.getInstance().init();

        TrafficManager.getInstance().start();
        Babel.init(appContext);
        this.config = config;
        metricsCore = new MetricsCore(appContext.getApplicationContext(), config);

        PageReportCache.getInstance().init(appContext);
        // Runs on AsyncTask's shared pool, so init returns before remote config is applied. Lag or
        // ANR monitoring, the big-image listener and the sampler may not be set up right after
        // init.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                TrafficManager.getInstance().scheduleCleanup();
                applyRemoteConfig();
                MetricsReporter.getInstance().start();
            }
        });
        return this;
    }

    private void applyRemoteConfig() {
        // In this method, config is the remote config held in a local variable, which shadows the
        // field; this.config is the local MetricsConfig. With no remote config the method returns
        // early. Otherwise v2 is dereferenced below without a null check, so it must be non-null.
        MetricsRemoteConfig config = ConfigManager.getInstance().getRemoteConfig();
        if (config == null) {
            return;
        }
        MetricsRemoteConfigV2 v2 = ConfigManager.getInstance().getRemoteConfigV2();
        PageReportCache.getInstance().updateConfig(config, v2);
        // Each feature needs both its local switch and its V2 remote switch. If lag or ANR passes
        // both, the four-argument start runs. Otherwise the three-argument start still runs, with
        // a false lag flag. Example: local lag on, remote lag off and ANR off on both sides gives
        // start(false, lagThreshold, maxReportCallstackTimes).
        if ((this.config.isLagEnabled() && v2.isLagEnable()) || this.config.isAnrEnabled() && v2.isAnrEnable()) {
            LagMonitor.getInstance().start(this.config.isLagEnabled() && v2.isLagEnable(), v2.lagThreshold, v2.maxReportCallstackTimes, this.config.isAnrEnabled() && v2.isAnrEnable());
        } else {
            LagMonitor.getInstance().start(this.config.isLagEnabled() && v2.isLagEnable(), v2.lagThreshold, v2.maxReportCallstackTimes);
        }
        // Gated by the local switch and the V1 remote switch; a remote threshold of 0 or less adds
        // no listener.
        if (this.config.isBigImageEnabled() && config.isBigImageEnable() && config.bigImageThreshold > 0) {
            TrafficManager.getInstance().addListener(new BigImageListener(config.bigImageThreshold));
        }

        if (!this.config.isSpeedMeterEnabled() || !ConfigManager.getInstance().isSpeedMeterEnabled()) { //本地或远程开关关闭时停止 speedMeter
            if (speedMeter != null) {
                speedMeter.finish();
            }
        }

        // Only the local switch gates the sampler, which is given the V1 remote config and the
        // local sampler config.
        if (this.config.isSamplerEnabled()) {
            SamplerManager.getInstance().init(config, this.config.getSamplerConfig());
        }

        if (debugEnabled) {
            MetricsLog.debug("Metrics", "initialized with " + config.toString());
        }
    }

    public Metrics setDebugEnabled(boolean debugEnabled) {
        Metrics.debugEnabled = debugEnabled;
        return this;
    }

    /**
     * Before init stores a config, this returns a fallback with a DefaultSnareCallback and empty
     * token, channel and uuid, and caches it. init still replaces the fallback, because its guard
     * checks context, not config.
     */
    public MetricsConfig getConfig() {
        if (config == null) {
            config = new MetricsConfig() {
                @Override
                public SnareCallback getSnareCallback() {
                    return new DefaultSnareCallback();
                }

                @Override
                public String getToken() {
                    return "";
                }

                @Override
                public String getChannel() {
                    return "";
                }

                @Override
                public String getUuid() {
                    return "";
                }
            };
        }
        return config;
    }

    /** The app's start speed meter, on which the first page records its steps. */
    public SpeedMeter getAppSpeedMeter() {
        return speedMeter;
    }

    public Metrics startSpeedMeter() {
        if (speedMeter != null) {
            speedMeter.finish();
        }
        return this;
    }

    /**
     * The sampler methods go straight to the SamplerManager singleton, with no check that init has
     * run.
     */
    public Metrics setSampleTag(String tag) {
        SamplerManager.getInstance().setSampleTag(tag);
        return this;
    }

    public Metrics startSampler(String tag) {
        SamplerManager.getInstance().start(tag, null);
        return this;
    }

    public void enableSampling() {
        SamplerManager.getInstance().setEnabled(true);
    }

    public void disableSampling() {
        SamplerManager.getInstance().setEnabled(false);
    }

    /**
     * Static pass-through to ExceptionReporter.report; it does not need a Metrics instance or
     * init.
     */
    public static void reportException(Throwable e, int type, String msg, boolean hightPriority) {
        ExceptionReporter.report(e, type, msg, hightPriority);
    }
}
