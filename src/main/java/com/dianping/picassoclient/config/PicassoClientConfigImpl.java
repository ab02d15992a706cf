/*
 * Holds three client settings (a degrade switch, an aggregation count, and an aggregation interval
 * in minutes) and keeps them in step with a persistent cache and a remote config file. The
 * constructor posts readCachedConfig to the given handler. That call restores saved values and
 * only then creates the HTTP client, so requestConfig does nothing until it has run. requestConfig
 * fetches the file asynchronously at most once per ten minutes, decodes it and hands it to
 * updateConfigWithModel, which merges it and writes the merged values back to the cache. The
 * monitor records timing and status for each fetch.
 */
package com.dianping.picassoclient.config;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.dianping.archive.DPObject;
import com.dianping.cache.DPCache;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.picassoclient.model.PicassoClientConfig;
import com.dianping.picassoclient.monitor.CatMonitorService;
import com.dianping.picassoclient.monitor.Monitor;
import com.meituan.android.paladin.b;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoClientConfigImpl implements IPicassoClientConfig {

    static String CONFIG_URL;

    private static final String CACHE_CATEGORY = "PicassoConfig";

    private static final String CACHE_KEY = "PicassoConfigKey";

    /**
     * Defaults used until a cached or remote value replaces them; interval is in minutes.
     */
    private int bundle = 10;
    private int interval = 5;

    private Monitor monitor;
    private boolean degradeSwitch = false;
    private OkHttpClient okHttp = null;
    /**
     * Zero means no request has been sent yet, so the first requestConfig call is never throttled.
     */
    long lastRequestTime;

    private Handler clientHandler;

    static {
        b.a("fb473918ed97fedfdc3e92f22e0b0764");
        CONFIG_URL = "https://storage.example/v1/bucket/picasso/client.config";
    }

    public PicassoClientConfigImpl(Context context, @NonNull Handler clientHandler) {
        this.clientHandler = clientHandler;
        monitor = CatMonitorService.instance(context);
        this.clientHandler.post(new Runnable() {
            @Override
            public void run() {
                readCachedConfig();
            }
        });
    }

    /**
     * Synchronized with updateConfigWithModel because this runs on the handler thread while merges
     * run on the HTTP callback thread.
     */
    private synchronized void readCachedConfig() {
        byte[] data = DPCache.getInstance().getBytes(CACHE_KEY, CACHE_CATEGORY, 31539600000L);
        if (data != null && data.length > 0) {
            PicassoClientConfig config = null;
            try {
                config = DPObject.createObject(data, 0, data.length).decodeToObject(PicassoClientConfig.DECODER);
            } catch (Exception e) {
                config = new PicassoClientConfig();
            }
            degradeSwitch = config.degradeswitch;
            // A stored zero means unset, so the defaults stay, e.g. interval 0 gives 5 and bundle
            // 0 gives 10.
            interval = config.interval == 0 ? 5 : config.interval;
            bundle = config.bundle == 0 ? 10 : config.bundle;
        }
        // Created even when nothing was cached; it is the gate that lets requestConfig proceed.
        okHttp = new OkHttpClient();
    }

    @Override
    public int bundle() {
        return bundle;
    }

    @Override
    public int interval() {
        // Converts minutes to milliseconds, e.g. the default 5 gives 5 * 60 * 1000 = 300000.
        return interval * 60 * 1000;
    }

    @Override
    public boolean degradeSwitch() {
        return degradeSwitch;
    }

    @Override
    public void requestConfig() {
        // 10min请求一次
        if (lastRequestTime != 0 && System.currentTimeMillis() - lastRequestTime < 1000 * 60 * 10) return;
        // Returns before stamping lastRequestTime, so a call made before the cache read does not
        // start the ten-minute window.
        if (okHttp == null) return;
        // Stamped before the request is sent, so a failed fetch also blocks retries for ten
        // minutes.
        lastRequestTime = System.currentTimeMillis();
        Request request = new Request.Builder().url(CONFIG_URL).build();
        final long start = System.currentTimeMillis();
        okHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NovaCodeLog.i(PicassoClientConfigImpl.class, "配置接口请求失败: onFailure");
                // Failures report zero load time and status 0.
                monitor.doMonitor("picassoclientconfig", 0, 0, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Measured from just before enqueue, so it includes queueing and network time.
                long perf = System.currentTimeMillis() - start;
                String respData = response.body() != null ? response.body().string() : null;
                // OkHttp's contentLength is -1 when the length is unknown, and that value is
                // passed through.
                monitor.doMonitor("picassoclientconfig", (int) perf, response.code(), response.body() != null ? response.body().contentLength() : 0);
                try {
                    // The body is Base64, then decrypted, then parsed as a DPObject; a null body
                    // or a bad step throws, is caught below, and leaves the current values
                    // unchanged.
                    byte[] data = MapiProtocol.decrypt(Base64.decode(respData, 0));
                    DPObject obj = new DPObject(data, 0, data.length);
                    PicassoClientConfig config = obj.decodeToObject(PicassoClientConfig.DECODER);
                    updateConfigWithModel(config);
                } catch (Exception e) {
                    NovaCodeLog.i(PicassoClientConfigImpl.class, "配置接口请求失败: onResponse " + respData);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The degrade switch is always taken from the remote value, but bundle and interval change
     * only when positive, so a remote 0 keeps the current setting. The merged result, not the raw
     * remote model, is what gets cached.
     */
    synchronized void updateConfigWithModel(PicassoClientConfig config) {
        PicassoClientConfig picassoClientConfig = new PicassoClientConfig();
        if (this.degradeSwitch != config.degradeswitch) {
            NovaCodeLog.i(PicassoClientConfigImpl.class, "修改降级配置, old: " + this.degradeSwitch + ", new:" + config.degradeswitch);
            this.degradeSwitch = config.degradeswitch;
        }
        picassoClientConfig.degradeswitch = this.degradeSwitch;
        if (config.bundle > 0 && this.bundle != config.bundle) {
            NovaCodeLog.i(PicassoClientConfigImpl.class, "修改聚合个数配置, old: " + this.bundle + ", new:" + config.bundle);
            this.bundle = config.bundle;
        }

        picassoClientConfig.bundle = this.bundle;
        if (config.interval > 0 && this.interval != config.interval) {
            NovaCodeLog.i(PicassoClientConfigImpl.class, "修改聚合时间配置, old: " + this.interval + ", new:" + config.interval);
            this.interval = config.interval;
        }

        picassoClientConfig.interval = this.interval;

        // Written with the same lifetime argument used in readCachedConfig, so the next
        // construction restores these merged values.
        DPCache.getInstance().put(CACHE_KEY, CACHE_CATEGORY, picassoClientConfig.toDPObject().toByteArray(), 31539600000L);
    }
}
