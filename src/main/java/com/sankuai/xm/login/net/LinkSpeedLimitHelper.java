/*
 * Limits how many requests a link lets through within a fixed time window, and reports the ones
 * that exceed it. checkLimit starts a new window when the stored start time is older than
 * timeWindow or ahead of the clock. It then counts the request and flags it once the count passes
 * maxRequests. reportOverLimit logs a rate_limit event for a flagged packet. resetWindow clears
 * the request count, the window start and the report count together.
 */
package com.sankuai.xm.login.net;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;
import com.sankuai.xm.base.util.TextHelper;
import com.sankuai.xm.extendwrapper.DataReportMagicWrapper;
import com.sankuai.xm.login.ImLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LinkSpeedLimitHelper {
    private boolean enabled;
    /**
     * Window length in milliseconds, compared against the elapsed time in checkLimit.
     */
    private long timeWindow;
    /**
     * Requests allowed per window; the request that pushes the count past this value is flagged,
     * and so is every later one in the same window.
     */
    private int maxRequests;
    private AtomicInteger msgCount; // 过限次数
    private AtomicInteger requestCount;
    private AtomicLong windowStart;

    static {
        PaladinResources.register("368a775dcef9b37fa360b00e330b3d6f");
    }

    public LinkSpeedLimitHelper(boolean enabled, long milliSeconds, int requests) {
        this.enabled = enabled;
        timeWindow = milliSeconds;
        maxRequests = requests;
        msgCount = new AtomicInteger(0);
        requestCount = new AtomicInteger(0);
        windowStart = new AtomicLong(0);
        resetWindow();
    }

    /**
     * Returns the stored window start time for checkLimit, writing back the value it has just
     * read.
     */
    public long swapWindowStart() {
        long old = windowStart.get();
        return windowStart.getAndSet(old);
    }

    public int incrementRequests() {
        return requestCount.incrementAndGet();
    }

    /**
     * Zeroes both counters and starts a new window at the current time; the constructor calls it,
     * so the first window begins at construction.
     */
    public void resetWindow() {
        requestCount.getAndSet(0);
        windowStart.getAndSet(System.currentTimeMillis());
        msgCount.getAndSet(0);
    }

    /**
     * Returns 1 when the request count within the current window exceeds the limit, otherwise 0.
     */
    public int checkLimit() {
        if (!enabled) {
            return 0;
        }
        long curTime = System.currentTimeMillis();
        long lastTime = swapWindowStart();
        // window expired or the system clock went backwards
        if (curTime - lastTime > timeWindow || curTime - lastTime < 0) {
            resetWindow();
        }
        // The count keeps rising past the limit. With timeWindow 1000 and maxRequests 5, the sixth
        // and later calls within one second return 1. A call 1001 ms after the start resets the
        // window, counts as 1 and returns 0.
        if (incrementRequests() > maxRequests) {
            return 1;
        }
        return 0;
    }

    public void reportOverLimit(String extra, byte[] packet) {
        // msgCount rises on every call, even when the header fails to parse, so at most 999 events
        // are reported per window until resetWindow clears it.
        if (msgCount.incrementAndGet() < 1000) {
            CrcPacket.Header2 header = CrcPacket.parseHeader(packet);
            if (header == null) {
                ImLogger.logError("LinkSpeedLimitHelper::reportRequestCountOverLimit parse packet fail");
                return;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("type", header.uri);
            map.put("seqId", header.requestSeq);
            map.put("size", header.len);
            // totalsize is the request count in the current window, not a byte size.
            map.put("totalsize", requestCount.get());
            map.put("limit", maxRequests);
            map.put("time", timeWindow);
            map.put("msgcount", msgCount.get());
            map.put("message", TextHelper.isEmpty(extra) ? "" : extra);
            DataReportMagicWrapper.getInstance().logEvent("rate_limit", map);
        }
    }
}
