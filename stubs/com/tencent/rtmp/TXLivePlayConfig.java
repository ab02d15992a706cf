/*
 * The setters only store their values in package-private fields, and no player here reads them, so
 * no setting changes playback.
 */
package com.tencent.rtmp;

/**
 * Stand-in for the Tencent live-streaming SDK's player settings (vendor SDK, absent here): it keeps
 * the cache, retry and message settings the player is given.
 */
public class TXLivePlayConfig {
    boolean autoAdjustCacheTime = true;
    float cacheTime = 5.0f;
    float maxAutoAdjustCacheTime = 5.0f;
    float minAutoAdjustCacheTime = 1.0f;
    int videoBlockThreshold = 800;
    int connectRetryCount = 3;
    int connectRetryInterval = 3;
    boolean enableMessage;
    boolean enableAEC;

    public void setAutoAdjustCacheTime(boolean autoAdjust) {
        autoAdjustCacheTime = autoAdjust;
    }

    public void setCacheTime(float seconds) {
        cacheTime = seconds;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxAutoAdjustCacheTime = seconds;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minAutoAdjustCacheTime = seconds;
    }

    public void setVideoBlockThreshold(int millis) {
        videoBlockThreshold = millis;
    }

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
    }

    public void setConnectRetryInterval(int seconds) {
        connectRetryInterval = seconds;
    }

    public void setEnableMessage(boolean enable) {
        enableMessage = enable;
    }

    public void enableAEC(boolean enable) {
        enableAEC = enable;
    }
}
