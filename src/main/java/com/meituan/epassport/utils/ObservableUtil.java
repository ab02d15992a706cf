/*
 * RxJava 1 helpers for the account screens. They attach device parameters before requests,
 * throttle events per interval, wrap blocking calls as Observables, drive clear-button visibility
 * and clicks, and run a 60-second countdown. Several helpers subscribe internally and keep no
 * Subscription, so their streams run as long as their sources do.
 */
package com.meituan.epassport.utils;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.meituan.android.paladin.b;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AsyncFetchParam;
import com.meituan.epassport.constants.AccountParams;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

public class ObservableUtil {
    static {
        b.a("fdcdef2e11370edfebee1fe5120201de");
    }

    /**
     * Waits until both the fingerprint and uuid sources have emitted. It then lets live2Map build
     * an inner Observable and merges it into the result with flatMap. Each later emission from
     * either source builds and subscribes to another inner Observable.
     */
    public static <R> Observable<R> appendParams(Func2<String, String, Observable<R>> live2Map) {
        return Observable.combineLatest(
                AsyncFetchParam.getInstance().fingerPrintRequestObservable(),
                AsyncFetchParam.getInstance().uuidRequestObservable(),
                live2Map).flatMap(new Func1<Observable<R>, Observable<R>>() {
            @Override
            public Observable<R> call(Observable<R> rObservable) {
                return rObservable;
            }
        });
    }

    public static <T> Observable<T> asyncAppendParams(Observable<T> observable) {
        // Stores both values in the global AccountParams before returning the caller's Observable.
        // Because of this order, the request is subscribed only after the parameters are set.
        return appendParams((fingerPrint, uuid) -> {
            AccountParams initParams = AccountGlobal.INSTANCE.getAccountParams();
            initParams.setFingerPrint(fingerPrint);
            initParams.setUuid(uuid);
            return observable;
        });
    }

    /**
     * 间隔内只作用一次
     *
     * @param business     目标
     * @param timeInterval 间隔
     * @param <T>          目标类型
     * @param <R>          间隔类型
     */
    public static <T, R> Observable<T> onceInInterval(Observable<T> business, Observable<R> timeInterval) {
        // Tick counts from timeInterval run 0 (from startWith), then 1, 2, 3 from the scan, so
        // every business item has a count to pair with immediately. distinctUntilChanged on the
        // count passes only the first item per count. For example, items a and b before any tick
        // give a (count 0) and drop b; after one tick, item c passes with count 1.
        return business.withLatestFrom(timeInterval.map(new Func1<R, Integer>() {
            @Override
            public Integer call(R r) {
                return 1;
            }
        }).scan(new Func2<Integer, Integer, Integer>() {
            @Override
            public Integer call(Integer integer, Integer integer2) {
                return integer + 1;
            }
        }).startWith(0), new Func2<T, Integer, Pair<T, Integer>>() {
            @Override
            public Pair<T, Integer> call(T t, Integer i) {
                return new Pair<>(t, i);
            }
        }).distinctUntilChanged(new Func1<Pair<T, Integer>, Object>() {
            @Override
            public Object call(Pair<T, Integer> tIntegerPair) {
                return tIntegerPair.second;
            }
        }).map(new Func1<Pair<T, Integer>, T>() {
            @Override
            public T call(Pair<T, Integer> tIntegerPair) {
                return tIntegerPair.first;
            }
        });
    }

    /**
     * 将同步操作异步化
     */
    public static <T> Observable<T> async(final Func0<T> task) {
        // The task runs on the subscribing thread each time the Observable is subscribed, and it
        // is skipped if the subscriber has already unsubscribed. Any Throwable from the task is
        // delivered through onError instead of onNext and onCompleted.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    try {
                        subscriber.onNext(task.call());
                        subscriber.onCompleted();
                    } catch (Throwable t) {
                        subscriber.onError(t);
                    }
                }
            }
        });
    }

    public static void handleClearBtn(final View clear, Observable<CharSequence> accountLive, Observable<Boolean> live2Post) {
        // Shows the clear button only when the account text is non-empty and the latest live2Post
        // value is true. Nothing changes until both sources have emitted at least once.
        Observable.combineLatest(accountLive.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }), live2Post, new Func2<Boolean, Boolean, Integer>() {
            @Override
            public Integer call(Boolean hasAccountStr, Boolean hasPhoneNumber) {
                return hasAccountStr && hasPhoneNumber ? View.VISIBLE : View.GONE;
            }
        }).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer visibility) {
                        clear.setVisibility(visibility);
                    }
                }
        );

    }

    /**
     * Every click empties the EditText, which in turn drives the text stream that hides the clear
     * button.
     */
    public static void handleClearBtnClick(View btn, final EditText account) {
        // click events of the button
        com.jakewharton.rxbinding.view.RxView.clicks(btn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                account.setText("");
            }
        });
    }

    public static void rxCountDown(SchedulerProvider schedulerProvider, @NonNull final CountDownListener callback) {
        // onStart is called synchronously before any tick.
        callback.onStart();
        // The first tick arrives after 2 seconds and the rest follow each second. Mapping 60 - n
        // gives 60, 59, …, 0, and takeUntil emits the 0 and then completes, so the last beat lands
        // about 62 seconds after the call. Ticks are dropped if the main thread falls behind.
        Observable.interval(2L, 1L, TimeUnit.SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return 60 - aLong.intValue();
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
                        callback.onBeating(integer);
                    }
                });
    }

    /**
     * Callback for rxCountDown. onBeating receives the seconds remaining, delivered on the
     * provider's main scheduler.
     */
    public interface CountDownListener {
        void onStart();

        void onBeating(Integer second);
    }
}
