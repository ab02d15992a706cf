/*
 * Holds one TXLivePlayConfig, created with the object, and lets callers adjust its cache and
 * echo-cancellation settings. getConfig returns that same instance each time, not a copy.
 */
package com.dianping.live.live.mrn;

import com.tencent.rtmp.TXLivePlayConfig;

public class PlayConfig {
    static {
        com.meituan.android.paladin.b.a("0e4234d526dbf30f57aca77bfe4ba562");
    }

    /**
     * Created eagerly, so getConfig never returns null.
     */
    private TXLivePlayConfig config = new TXLivePlayConfig();

    public TXLivePlayConfig getConfig() {
        return config;
    }

    /**
     * 设置是否自动调整缓存时间
     * @param autoAdjustCacheTime true：自动调整，false：不自动调整
     */
    public void setAutoAdjustCache(boolean autoAdjustCacheTime) {
        config.setAutoAdjustCacheTime(autoAdjustCacheTime);
    }

    /**
     * 设置播放器缓存自动调整的最大时间
     * @param time 调整的最大时间
     */
    public void setMaxCacheTime(float time) {
        // Forwarded unchanged; nothing here keeps it above the value given to setMinCacheTime.
        config.setMaxAutoAdjustCacheTime(time);
    }

    /**
     * 设置播放器缓存自动调整的最小时间
     * @param time 调整的最小时间
     */
    public void setMinCacheTime(float time) {
        config.setMinAutoAdjustCacheTime(time);
    }

    /**
     * 设置是否开启AEC
     * @param enable true:开启AEC，false:不开启AEC
     */
    public void setAecEnabled(boolean enable) {
        config.enableAEC(enable);
    }
}
