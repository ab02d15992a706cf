package com.dianping.mainboard;

import android.location.Location;

import rx.c;

/**
 * Process-wide holder of shared state streams; each subject field is looked up by key in
 * StateStore.
 */
public class AppState {
    static {
        com.meituan.android.paladin.b.a("a7623f14f4d800d6ecca72d822692429");
    }

    private AppState() {
    }

    public static final AppState getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * Must stay declared above the subject fields: initializers run in text order and those fields
     * read store.
     */
    private StateStore store = StateStore.getInstance();
    public c<Long> cityIdSubject = store.getSubject("cityId");
    public c<Long> userIdSubject = store.getSubject("userId");
    public c<String> userIdentifierSubject = store.getSubject("userIdentifier");
    public c<Integer> networkStatusSubject = store.getSubject("networkStatus");
    public c<Location> locationSubject = store.getSubject("location");
    public c<String> tokenSubject = store.getSubject("token");
    public c<String> dpIdSubject = store.getSubject("dpID");
    public c<String> pushTokenSubject = store.getSubject("pushToken");
    public String defaultCode = "0";
    public double latitude;
    public double longitude;
    public int sceneCode;

    public synchronized Object getValue(String key) {
        return store.getValue(key);
    }

    /**
     * Holder class defers building the instance to the first getInstance call; class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final AppState instance = new AppState();
    }
}
