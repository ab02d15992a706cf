package com.dianping.agentsdk.framework;

import java.util.HashMap;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The data the agents of one page share: each key holds the last value put under it, and an
 * observer of a key gets that value and every later one.
 */
public class WhiteBoard implements KeyValueStore {

    private final HashMap<String, BehaviorSubject<Object>> subjects = new HashMap<String, BehaviorSubject<Object>>();

    private synchronized BehaviorSubject<Object> subject(String key) {
        BehaviorSubject<Object> subject = subjects.get(key);
        if (subject == null) {
            subject = BehaviorSubject.create();
            subjects.put(key, subject);
        }
        return subject;
    }

    @Override
    public void put(String key, Object value) {
        subject(key).onNext(value);
    }

    public Observable<Object> getObservable(String key) {
        return subject(key).asObservable();
    }

    /**
     * Ends every observation; the page calls this when it is destroyed.
     */
    public void clear() {
        HashMap<String, BehaviorSubject<Object>> old;
        synchronized (this) {
            old = new HashMap<String, BehaviorSubject<Object>>(subjects);
            subjects.clear();
        }
        for (BehaviorSubject<Object> subject : old.values()) {
            subject.onCompleted();
        }
    }
}
