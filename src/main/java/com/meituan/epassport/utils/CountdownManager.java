/*
 * Runs one app-wide 60-second countdown on an RxJava interval and delivers each remaining second
 * to a listener on the SchedulerProvider's main scheduler. getInstance lazily creates the shared
 * instance with double-checked locking. startCountdown subscribes and keeps the subscription, and
 * stopCountdown cancels it.
 */
package com.meituan.epassport.utils;

import android.support.annotation.NonNull;

import com.meituan.epassport.base.SchedulerProvider;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 计时器Mgr
 */
public class CountdownManager {

    private static CountdownManager instance;

    /**
     * Holds the subscription from the latest startCountdown call, which is the only one
     * stopCountdown acts on.
     */
    private rx.Subscription countdownSubscription;

    static {
        com.meituan.android.paladin.b.a("67a8a4ac7989ef035922a5cd95c4a217");
    }

    private CountdownManager() {
    }

    public static CountdownManager getInstance() {
        if (instance == null) {
            synchronized (CountdownManager.class) {
                if (instance == null) {
                    instance = new CountdownManager();
                }
            }
        }
        return instance;
    }

    public void startCountdown(SchedulerProvider schedulerProvider, @NonNull final CountdownListener listener) {
        listener.onStart();
        // The first value arrives 2 seconds after the call, then one arrives each second. Indices
        // 0, 1, … map to 60, 59, …, and takeUntil passes 0 through and then completes. In all, 61
        // ticks reach the listener, the last about 62 seconds in.
        countdownSubscription = Observable
                .interval(2L, 1L, TimeUnit.SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long second) {
                        return 60 - second.intValue();
                    }
                })
                .takeUntil(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer second) {
                        return second == 0;
                    }
                })
                .onBackpressureDrop()
                .observeOn(schedulerProvider.mainScheduler())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer second) {
                        listener.onTick(second);
                    }
                });
    }

    public void stopCountdown() {
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
    }

    public interface CountdownListener {
        void onStart();
        void onTick(Integer second);
    }
}
