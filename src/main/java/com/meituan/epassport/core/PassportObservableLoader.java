/*
 * Runs the observable supplied by a callbacks object on the Rx IO scheduler. Its items, error and
 * completion are forwarded to the same callbacks on the Android main thread. Build it with
 * newInstance, then call start, which subscribes once and returns the Subscription the caller uses
 * to cancel.
 */
package com.meituan.epassport.core;

import com.meituan.android.paladin.b;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class PassportObservableLoader<T> {
    static {
        b.a("6de9e0782f3d72e0b48b4c197247f5fa");
    }

    private LoaderCallbacks<T> mCallbacks;

    private PassportObservableLoader(LoaderCallbacks<T> callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * new instance
     *
     * @param callbacks callbacks
     * @param <V>       类型
     * @return instance
     */
    public static <V> PassportObservableLoader<V> newInstance(LoaderCallbacks<V> callbacks) {
        return new PassportObservableLoader<V>(callbacks);
    }

    /**
     * start
     *
     * @return subscription
     */
    public Subscription start() {
        // Without callbacks nothing is subscribed and null is returned, so callers must check
        // before unsubscribing.
        if (mCallbacks == null) {
            return null;
        }
        // getObservable is called anew on each start, so calling start twice makes two
        // subscriptions.
        return mCallbacks.getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                    public void onError(Throwable e) {
                        // Under the Rx contract onCompleted does not follow an error, so a run
                        // ends in either onFailed or onCompleted, never both.
                        mCallbacks.onFailed(e);
                    }

                    @Override
                    public void onNext(T t) {
                        mCallbacks.onNext(t);
                    }
                });
    }

    /**
     * loader callbacks
     *
     * @param <U> 泛型
     */
    public interface LoaderCallbacks<U> {
        /**
         * get observable
         *
         * @return observable
         */
        Observable<U> getObservable();

        /**
         * on next
         *
         * @param u 参数
         */
        void onNext(U u);

        /**
         * on failed
         *
         * @param e 异常
         */
        void onFailed(Throwable e);

        /**
         * on complete
         */
        void onCompleted();

        void onSubscribe();
    }
}
