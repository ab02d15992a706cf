/*
 * Shares process-wide state through one lazily created singleton. Each public observable is the
 * StateStore subject for a fixed key, so every caller using a key shares one stream. getValue
 * reads the current value for a key from the same store.
 */
package com.dianping.mainboard;

import android.location.Location;

import rx.Observable;

public class AppState {
    static {
        com.meituan.android.paladin.b.a("a7623f14f4d800d6ecca72d822692429");
    }

    private AppState() {
    }

    /**
     * The holder class is loaded only on the first call here, so the instance is built once and
     * lazily, and class initialization keeps that thread-safe.
     */
    public static final AppState getInstance() {
        return InstanceHolder.instance;
    }
    private StateStore store = StateStore.getInstance();
    public Observable<Long> cityIdSubject = store.getSubject("cityId");
    public Observable<Long> userIdSubject = store.getSubject("userId");
    public Observable<String> userIdentifierSubject = store.getSubject("userIdentifier");
    public Observable<Integer> networkStatusSubject = store.getSubject("networkStatus");
    public Observable<Location> locationSubject = store.getSubject("location");
    public Observable<String> tokenSubject = store.getSubject("token");
    public Observable<String> dpIdSubject = store.getSubject("dpID");
    public Observable<String> pushTokenSubject = store.getSubject("pushToken");
    public String defaultCode = "0";
    public double latitude;
    public double longitude;
    public int sceneCode;

    public synchronized Object getValue(String key) {
        return store.getValue(key);
    }

    private static class InstanceHolder {
        private static final AppState instance = new AppState();
    }
}
