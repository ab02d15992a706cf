/*
 * Process-wide event bus. Any object passed to post goes to every current subscriber of observe
 * whose class matches.
 */
package com.dianping.nvnetwork.util;

import rx.Observable;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 发送接受事件
 */
public class EventBus2 {
    private static volatile EventBus2 instance;
    private final Subject subject;

    static {
        com.meituan.android.paladin.b.a("07c7d1e1bdb509ac351197cc24c70df6");
    }

    private EventBus2() {
        // SerializedSubject lets post be called from several threads without overlapping onNext
        // calls. PublishSubject delivers only events posted after a subscriber joins.
        this.subject = new SerializedSubject(rx.subjects.PublishSubject.create());
    }

    /**
     * Double-checked locking. The volatile field ensures other threads see a fully built instance.
     */
    public static EventBus2 getInstance() {
        if (null == instance) {
            synchronized (EventBus2.class) {
                if (null == instance) {
                    instance = new EventBus2();
                }
            }
        }
        return instance;
    }

    public void post(Object obj) {
        subject.onNext(obj);
    }

    /**
     * ofType drops events that are not instances of eventClass and casts the rest.
     */
    public <T> Observable<T> observe(Class<T> eventClass) {
        return subject.ofType(eventClass);
    }
}
