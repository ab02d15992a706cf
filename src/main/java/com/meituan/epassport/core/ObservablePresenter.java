/*
 * Runs a DataPresenter's observable off the main thread and reports the results back on it.
 * subscribe subscribes on the io scheduler, observes on the Android main thread, and relays
 * values, completion and errors to the presenter's callbacks. Through SubscribeAction it also
 * calls the presenter's onSubscribe when the subscription starts.
 */
package com.meituan.epassport.core;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ObservablePresenter<T> {
    static {
        com.meituan.android.paladin.PaladinResources.record("6de9e0782f3d72e0b48b4c197247f5fa");
    }

    private DataPresenter<T> presenter;

    private ObservablePresenter(DataPresenter<T> presenter) {
        this.presenter = presenter;
    }

    public static <V> ObservablePresenter<V> of(DataPresenter<V> presenter) {
        return new ObservablePresenter<>(presenter);
    }

    public Subscription subscribe() {
        // With no presenter nothing is subscribed and null is returned, so callers must check the
        // result before unsubscribing.
        if (presenter == null) {
            return null;
        }
        // doOnSubscribe sits after subscribeOn, so onSubscribe runs on the thread that calls
        // subscribe, before any work moves to the io scheduler.
        return presenter.getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(SubscribeAction.create(this))
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        presenter.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.onFailed(e);
                    }

                    @Override
                    public void onNext(T t) {
                        presenter.onNext(t);
                    }
                });
    }

    final void notifySubscribe() {
        presenter.onSubscribe();
    }

    public interface DataPresenter<U> {
        Observable<U> getObservable();

        void onSubscribe();

        void onCompleted();

        void onNext(U result);

        void onFailed(Throwable e);
    }
}
