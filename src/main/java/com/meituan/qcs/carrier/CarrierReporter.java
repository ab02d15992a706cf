/*
 * Static entry point that turns report calls into LogEvent records and hands them to the
 * singleton's bounded queue. reportEvent builds an event from the caller's strings. fillAndEnqueue
 * then stamps session, a random tag, an SNTP-based timestamp, the uid and the delivery flags
 * before offering it. While no instance exists, calls are skipped quietly unless initialized is
 * already set.
 */
package com.meituan.qcs.carrier;

import android.support.annotation.NonNull;

import java.util.UUID;

public class CarrierReporter {

    private static volatile boolean initialized;

    private static volatile CarrierReporter instance;

    private String session;

    private UidProvider uidProvider;

    private BoundedQueue<LogEvent> eventQueue;

    static {
        com.meituan.android.paladin.b.a("62bb2c4696e238be8ed059c8f0ce988a");
    }

    static boolean isInitialized() {
        return initialized;
    }

    private static boolean isReady() {
        // Throws only when initialized is set but no instance exists; before initialization,
        // reports are dropped without error.
        if (instance == null && isInitialized()) {
            throw new IllegalStateException("Carrier didn't init.");
        }
        return instance != null;
    }

    /**
     * 发送普通日志(实时性不要求)
     */
    public static void report(@NonNull String type, @NonNull String subType, @NonNull String info,
                              boolean persistent) {
        // Plain reports are never marked urgent.
        reportEvent(type, subType, info, false, persistent);
    }

    private static void reportEvent(@NonNull String type, @NonNull String subType,
                                    @NonNull String info, boolean urgent,
                                    boolean persistent) {
        if (isReady()) {
            LogEvent event = new LogEvent();
            event.type = type;
            event.subType = subType;
            event.info = info;
            instance.fillAndEnqueue(event, urgent, persistent);
        }
    }

    private void fillAndEnqueue(@NonNull LogEvent event, boolean urgent, boolean persistent) {
        event.session = session;
        // This random tag is the sole basis of LogEvent equality and hashing.
        event.tag = UUID.randomUUID().toString();
        event.timestamp = com.meituan.android.time.SntpClock.currentTimeMillis();
        event.uid = uidProvider.getUid();
        event.urgent = urgent;
        event.persistent = persistent;
        // offer's boolean is ignored, so an event refused for capacity or by the filter is dropped
        // without notice.
        eventQueue.offer(event);
    }
}
