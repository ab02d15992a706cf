/*
 * Holds the client settings for bundle count, aggregation interval and a degrade switch, starting
 * from defaults of 10 and 5 minutes. The constructor posts loadLocalConfig to the given handler,
 * which creates the HTTP client and restores any settings saved on disk; until it runs,
 * fetchConfig sends nothing. fetchConfig downloads the remote config asynchronously, reports
 * timing and status to the monitor, decrypts and decodes the body, and hands the result to
 * applyConfig. applyConfig merges it into the fields and writes the merged values back to disk for
 * the next load, and the ConfigReader getters return the current fields.
 */
package com.dianping.picassoclient.config;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.dianping.archive.DPObject;
import com.dianping.cache.DiskCache;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.picassoclient.model.PicassoClientConfig;
import com.dianping.picassoclient.monitor.MonitorReporter;
import com.dianping.picassoclient.monitor.PicassoMonitor;
import com.meituan.android.paladin.PaladinResources;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ClientConfigManager implements ConfigReader {
    static String configUrl = "https://storage.example/v1/BUCKET_ID_PLACEHOLDER/picasso/client.config";

    /**
     * Defaults used until a stored or fetched config supplies a positive value.
     */
    private int bundleCount = 10;
    private int intervalMinutes = 5;
    private boolean degradeSwitch = false;

    private MonitorReporter monitor;
    private OkHttpClient httpClient = null;
    /**
     * Set when a request is sent, not when it succeeds, so a failed fetch also blocks new requests
     * for 10 minutes.
     */
    long lastFetchTime;

    /**
     * Queue on which loadLocalConfig runs; the constructor requires it to be non-null.
     */
    private Handler handler;

    static {
        PaladinResources.register("fb473918ed97fedfdc3e92f22e0b0764");
    }

    public ClientConfigManager(Context context, @NonNull Handler handler) {
        this.handler = handler;
        monitor = PicassoMonitor.getInstance(context);
        // Deferred to the handler, so httpClient stays null and fetchConfig sends nothing until
        // this has run.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                loadLocalConfig();
            }
        });
    }

    // Restores the cached config; zero values fall back to the defaults.
    private synchronized void loadLocalConfig() {
        httpClient = new OkHttpClient();
        byte[] bytes = DiskCache.getInstance().getBytes("PicassoConfigKey", "PicassoConfig",31539600000L);
        if (bytes != null && bytes.length > 0) {
            PicassoClientConfig config;
            try {
                // A decode failure falls back to a fresh PicassoClientConfig instead of aborting
                // the load.
                config = DPObject.fromBytes(bytes, 0, bytes.length).decodeToObject(PicassoClientConfig.DECODER);
            } catch (Exception e) {
                config = new PicassoClientConfig();
            }
            // The degrade switch is taken as stored, with no default substituted.
            degradeSwitch = config.degradeswitch;
            intervalMinutes = config.interval == 0 ? 5 : config.interval;
            bundleCount = config.bundle == 0 ? 10 : config.bundle;
        }
    }

    @Override
    public int getBundleCount() {
        return bundleCount;
    }

    @Override
    public int getIntervalMillis() {
        // Converts minutes to ms; e.g. the default 5 gives 300000.
        return intervalMinutes * 60 * 1000;
    }

    @Override
    public boolean isDegradeSwitch() {
        return degradeSwitch;
    }

    // Fetches the remote config at most once every 10 minutes.
    @Override
    public void fetchConfig() {
        // Ten minutes is 600000 ms: a call 9 minutes after the last request is skipped, while one
        // at 10 minutes or later sends a new request.
        if (lastFetchTime == 0 || System.currentTimeMillis() - lastFetchTime >= 10 * 60 * 1000) {
            if (httpClient != null) {
                lastFetchTime = System.currentTimeMillis();
                Request request = new Request.Builder().url(configUrl).build();
                // Start time for the latency reported in onResponse.
                final long startTime = System.currentTimeMillis();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        NovaCodeLog.log(ClientConfigManager.class, "配置接口请求失败: onFailure");
                        // Failures are reported with zero latency, status and size.
                        monitor.report("picassoclientconfig", 0, 0, 0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        long interval = System.currentTimeMillis() - startTime;
                        String resString = null;
                        if (response.body() != null) {
                            // Reading the body string consumes it, so it is read once and reused
                            // for both decoding and the error log.
                            resString = response.body().string();
                        }
                        // Reported before decoding, so the monitor sees every HTTP response,
                        // including ones that then fail to decode.
                        monitor.report("picassoclientconfig", (int)interval, response.code(), response.body() != null ? response.body().contentLength() : 0);
                        try {
                            // The body is Base64 text of an encrypted DPObject; any exception
                            // while decoding or decrypting is logged and leaves the settings
                            // unchanged.
                            byte[] result = MapiProtocol.decrypt(Base64.decode(resString, Base64.DEFAULT));
                            PicassoClientConfig config = new DPObject(result, 0, result.length)
                                    .decodeToObject(PicassoClientConfig.DECODER);
                            applyConfig(config);
                        } catch (Exception e) {
                            NovaCodeLog.log(ClientConfigManager.class, "配置接口请求失败: onResponse " + resString);
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Merges a fetched config: the degrade switch is always taken, while bundle and interval
     * change only when positive and different. E.g. with bundle 10 and interval 5, an incoming
     * bundle 20 and interval 0 gives bundle 20 and interval 5. It is synchronized with
     * loadLocalConfig because it runs on the OkHttp callback thread, not on the handler.
     */
    synchronized void applyConfig(PicassoClientConfig config) {
        // This object collects the merged current values, not the previous ones, and those are
        // what gets persisted.
        final PicassoClientConfig oldConfig = new PicassoClientConfig();
        if (degradeSwitch != config.degradeswitch) {
            NovaCodeLog.log(ClientConfigManager.class, "修改降级配置, old: " + degradeSwitch + ", new:" + config.degradeswitch);
            degradeSwitch = config.degradeswitch;
        }
        oldConfig.degradeswitch = degradeSwitch;
        if (config.bundle > 0 && bundleCount != config.bundle) {
            NovaCodeLog.log(ClientConfigManager.class, "修改聚合个数配置, old: " + bundleCount + ", new:" + config.bundle);
            bundleCount = config.bundle;
        }
        oldConfig.bundle = bundleCount;
        if (config.interval > 0 && intervalMinutes != config.interval) {
            NovaCodeLog.log(ClientConfigManager.class, "修改聚合时间配置, old: " + intervalMinutes + ", new:" + config.interval);
            intervalMinutes = config.interval;
        }
        oldConfig.interval = intervalMinutes;
        // Stored under the same keys that loadLocalConfig reads, so the merged values survive a
        // restart.
        DiskCache.getInstance().put("PicassoConfigKey", "PicassoConfig", oldConfig.toDPObject().toByteArray(), 31539600000L);
    }
}
