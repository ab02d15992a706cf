/*
 * Acts as one process-wide StatListener that keeps a SpeedMeta per URL in a concurrent map shared
 * with its SpeedCalculator. start registers a URL or raises its request count and makes sure
 * sampling runs. track adds received bytes for a known URL, getSpeed reads its latest per-second
 * value, and stop removes it. Map changes hold the public lock, which SpeedCalculator also uses.
 */
package com.dianping.videoview.utils.speedtracker;

import com.dianping.videocache.base.StatListener;
import com.meituan.android.paladin.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpeedTrackerManager implements StatListener {

    static {
        b.a("06fcf53b3719b3fe0b986e1209a440f7");
    }

    private static volatile SpeedTrackerManager instance = null;

    public static final Object lock = new Object();

    private Map<String, SpeedMeta> mMetaMap =
            new ConcurrentHashMap<>();

    private SpeedCalculator mSpeedCalculator =
            new SpeedCalculator((ConcurrentHashMap<String, SpeedMeta>) mMetaMap);

    private SpeedTrackerManager() {
    }

    public static SpeedTrackerManager getInstance() {
        if (instance == null) {
            synchronized (SpeedTrackerManager.class) {
                if (instance == null) {
                    // instance is volatile, so this double-checked construction publishes a fully
                    // built manager.
                    instance = new SpeedTrackerManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void start(String url) {
        synchronized (lock) {
            if (mMetaMap.containsKey(url)) {
                mMetaMap.get(url).inCreaseReqCount();
            } else {
                mMetaMap.put(url, new SpeedMeta(url));
            }
        }
        mSpeedCalculator.startCalculate();
    }

    @Override
    public void stop(String url) {
        if (mMetaMap.containsKey(url)) {
            // One stop removes the URL's entry whatever its request count; later track calls for
            // that URL are ignored.
            mSpeedCalculator.stopCalculate(url);
        }
    }

    @Override
    public void track(String url, int cacheSize) {
        synchronized (lock) {
            if (mMetaMap.containsKey(url)) {
                mMetaMap.get(url).inCreaseDeltaBytes(cacheSize);
            }
        }
    }

    public float getSpeed(String url) {
        synchronized (lock) {
            if (mMetaMap.containsKey(url)) {
                return mMetaMap.get(url).getSpeed();
            }
        }
        // Unknown URLs report a speed of 0.
        return 0;
    }

    public String log() {
        StringBuilder logStr = new StringBuilder();
        logStr.append("All session counts：" + mMetaMap.size());
        for (SpeedMeta meta : mMetaMap.values()) {
            logStr.append(" url: " + meta.getUrl() + " reqCount: "
                    + meta.getReqCount() + " speed: " + meta.getSpeed()
                    + "\n");
        }
        return logStr.toString();
    }
}
