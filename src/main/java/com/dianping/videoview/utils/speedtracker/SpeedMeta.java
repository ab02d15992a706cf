/*
 * Holds one URL's transfer counters: a request count that starts at 1, the bytes received since
 * the last sample, and the speed last computed from them, each readable from several threads.
 */
package com.dianping.videoview.utils.speedtracker;

import com.meituan.android.paladin.b;

import java.util.concurrent.atomic.AtomicInteger;

public class SpeedMeta {

    private volatile String url;

    private volatile int deltaBytes;

    private volatile float speed;

    private AtomicInteger reqCount;

    static {
        b.a("8a0e76b05c2e0dfefeb69278cdf791d2");
    }

    public SpeedMeta(String url) {
        this.url = url;
        reqCount = new AtomicInteger();
        inCreaseReqCount();
    }

    public int getReqCount() {
        return reqCount.get();
    }

    public void inCreaseReqCount() {
        reqCount.incrementAndGet();
    }

    public void decreaseReqCount() {
        reqCount.decrementAndGet();
    }

    public String getUrl() {
        return url;
    }

    public int getDeltaBytes() {
        return deltaBytes;
    }

    public void clearDeltaBytes() {
        this.deltaBytes = 0;
    }

    /**
     * Synchronized because += on a volatile field is a separate read and write, and several
     * threads may add bytes for the same URL.
     */
    public synchronized void inCreaseDeltaBytes(int bytes) {
        deltaBytes += bytes;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
