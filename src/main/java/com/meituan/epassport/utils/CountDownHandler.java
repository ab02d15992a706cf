/*
 * Runs a 60-second countdown on one process-wide instance and reports each remaining second to a
 * listener on the main scheduler. execute starts a run and stores its subscription in the shared
 * field, and stop cancels the subscription from the latest execute.
 */
package com.meituan.epassport.utils;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.epassport.base.SchedulerProvider;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class CountDownHandler {
    private static CountDownHandler mInstance;
    private Subscription mSubscription;

    static {
        b.a("67a8a4ac7989ef035922a5cd95c4a217");
    }

    private CountDownHandler() {
    }

    /**
     * The second null check inside the class lock makes concurrent first calls share one instance.
     */
    public static CountDownHandler getInstance() {
        if (mInstance == null) {
            synchronized (CountDownHandler.class) {
                if (mInstance == null) {
                    mInstance = new CountDownHandler();
                }
            }
        }
        return mInstance;
    }

    //得到计时60秒的的observer
    public void execute(SchedulerProvider schedulerProvider, @NonNull final CountDownListener countDownListener) {
        // onStart runs synchronously on the caller's thread, before any tick.
        countDownListener.onStart();
        // The first tick comes after 2 seconds, then one every second. Ticks 0,1,2 map to
        // 60,59,58, and takeUntil lets 0 through before completing, so onBeating receives 61
        // values from 60 down to 0, the last about 62 seconds in.
        mSubscription = Observable.
                interval(2, 1, TimeUnit.SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return (60 - aLong.intValue());
                    }
                })
                .takeUntil(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        return integer == 0;
                    }
                })
                .onBackpressureDrop()
                .observeOn(schedulerProvider.mainScheduler())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        countDownListener.onBeating(integer);
                    }
                });
    }

    public void stop() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    public interface CountDownListener {
        public void onStart();

        public void onBeating(Integer timeLeft);
    }
}
