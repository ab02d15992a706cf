/*
 * Keeps shared state by string key. getSubject hands out one publish subject per key, created on
 * first request and reused afterwards, while getValue reads a value for a key from a Bundle.
 */
package com.dianping.mainboard;

import android.os.Bundle;

import java.util.HashMap;

import rx.Observable;
import rx.subjects.Subject;

/**
 * 保存共享状态：按key提供subject，并从Bundle读取值
 */
public class StateStore {
    static {
        com.meituan.android.paladin.b.a("eef035c1bda3ff1403cf771c98c8ebe7");
    }

    private static StateStore instance;

    protected Bundle bundle = new Bundle();
    protected HashMap<String,Subject> subjects = new HashMap<>();

    private StateStore() {
    }

    protected static StateStore getInstance() {
        if (instance == null) {
            synchronized (StateStore.class) {
                instance =new StateStore();
            }
        }
        return instance;
    }

    /**
     * Repeated calls with the same key return the same subject. A PublishSubject delivers only
     * items emitted after subscription, so a late subscriber misses earlier values.
     */
    protected Observable getSubject(String key) {
        Subject subject;
        if (subjects.containsKey(key)) {
            subject = subjects.get(key);
        } else {
            rx.subjects.PublishSubject _subject = rx.subjects.PublishSubject.create();
            subjects.put(key, _subject);
            subject = _subject;
        }
        return subject;
    }

    protected Object getValue(String key) {
        return bundle.get(key);
    }
}
