/*
 * Runs the observable that a LoaderCallbacks supplies and forwards its lifecycle back to that same
 * callbacks object. The work subscribes on the IO scheduler and results arrive on the Android main
 * thread. The returned Subscription belongs to the caller, who must unsubscribe to stop delivery.
 */
package com.meituan.epassport.component;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * loading状态管理工具类
 * @param <T>
 */
public class PassportObservableLoader<T> {
    private LoaderCallbacks mCallbacks;

    private PassportObservableLoader(LoaderCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public static PassportObservableLoader newInstance(LoaderCallbacks callbacks) {
        return new PassportObservableLoader(callbacks);
    }

    /**
     * 开始执行loader流程
     */
    @SuppressWarnings("unchecked")
    public Subscription start() {
        if(mCallbacks == null) {
            // Without callbacks nothing is subscribed and the caller gets null instead of a
            // Subscription.
            return null;
        }
        // doOnSubscribe sits downstream of subscribeOn, so onSubscribe runs on the thread that
        // calls start(); onNext, onCompleted and onFailed run on the main thread.
        return mCallbacks.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mCallbacks.onSubscribe();
                    }
                })
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        mCallbacks.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mCallbacks.onFailed(throwable);
                    }

                    @Override
                    public void onNext(T t) {
                        mCallbacks.onNext(t);
                    }
                });
    }

    /**
     * Callbacks are used as a raw type, so the element type is not checked between getObservable
     * and onNext.
     */
    @SuppressWarnings("unchecked")
    public interface LoaderCallbacks<T> {

        void onSubscribe();

        void onCompleted();

        void onFailed(Throwable throwable);
        void onNext(T t);

        Observable<T> getObservable();
    }
}
