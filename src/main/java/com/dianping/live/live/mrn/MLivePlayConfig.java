package com.dianping.live.live.mrn;

import com.meituan.android.paladin.b;
import com.tencent.rtmp.TXLivePlayConfig;

//拉流配置
public class MLivePlayConfig {

    //极速模式：缓存时间完全取决于当前的网络状况,在抗网络抖动能力最差，但实时性最佳
    public static final int CACHE_STRATEGY_FAST = 1;
    //流畅模式：在一定的缓存下来控速、不依赖主播是如何推流的，在抗抖动和实时性做了平衡
    public static final int CACHE_STRATEGY_SMOOTH = 2;
    //自动模式：缓存时间随网络抖动情况实时调整
    public static final int CACHE_STRATEGY_AUTO = 3;
    public static final float CACHE_TIME_FAST = 1.0f;
    public static final float CACHE_TIME_SMOOTH = 5.0f;

    private TXLivePlayConfig txLivePlayConfig;

    static {
        b.a("0e4234d526dbf30f57aca77bfe4ba562");
    }

    public MLivePlayConfig() {
        txLivePlayConfig = new TXLivePlayConfig();
    }

    public TXLivePlayConfig getTxLivePushConfig() {
        return txLivePlayConfig;
    }

     /**
     * 设置自动调整 Cache
     * @param autoAdjust true 表示开启 Cache 自动调整
     */
    public void setAutoAdjustCacheTime(boolean autoAdjust){
        txLivePlayConfig.setAutoAdjustCacheTime(autoAdjust);
    }

    /**
     * 设置缓存时间，直播时能够抵抗的抖动最大时间（如果设置了自动调整，则最小时间为该缓存时间）
     * @param cacheTime 单位是秒
     */
    public void setCacheTime(float cacheTime){
        txLivePlayConfig.setCacheTime(cacheTime);
    }

    /**
     * 设置自动调整 Cache 的最大值，单位是秒。
     * @param maxTime 能够缓存的最大时间，当网络抖动加重，SDK 会调整 Cache 来抗抖动，但调整的 Cache 大小不会超过该值。
     */
    public void setMaxAutoAdjustCacheTime(float maxTime){
        txLivePlayConfig.setMaxAutoAdjustCacheTime(maxTime);
    }

    /**
     * 设置自动调整 Cache 的最小值，单位是秒。
     * @param minTime 能够缓存的最小时间，当网络抖动减轻，SDK 会调整 Cache 来降低延迟，但调整的 Cache 大小不会低于该值 。
     */
    public void setMinAutoAdjustCacheTime(float minTime){
        txLivePlayConfig.setMinAutoAdjustCacheTime(minTime);
    }

    /**
     * 设置最大播放阻塞时间。
     * @param threshold 如果缓冲时间超出这个阈值，SDK 将自动放弃 Cache 中等待的时间过久的数据，以加快追上实播直播。
     */
    public void setVideoBlockThreshold(int threshold){
        txLivePlayConfig.setVideoBlockThreshold(threshold);
    }

    /**
     * 设置重连次数
     * @param count
     */
    public void setConnectRetryCount(int count){
        txLivePlayConfig.setConnectRetryCount(count);
    }

    /**
     * 设置重连间隔
     * @param interval
     */
    public void setConnectRetryInterval(int interval){
        txLivePlayConfig.setConnectRetryInterval(interval);
    }

    /**
     * 设置是否能够接受 SEI 消息
     * @param enable
     */
    public void setEnableMessage(boolean enable) {
        txLivePlayConfig.setEnableMessage(enable);
    }

    /**
     * 设置是否开启回声消除
     * @param enable
     */
    public void enableAEC(boolean enable) {
        txLivePlayConfig.enableAEC(enable);
    }

}
