package com.meituan.retrofit2.androidadapter;

import android.support.v4.content.Loader;

import rx.Observer;
import rx.Observable;
import rx.Subscription;

/**
 * Loader over an Rx observable. Each emitted item or error replaces the stored result and is
 * delivered at once.
 */
public class RxLoader<D> extends Loader<LoaderResult<D>> implements Observer<D> {
    private Observable<D> observable;

    private LoaderResult<D> result;
    private Subscription subscription;

    private boolean retryOnFailure;

    static {
        com.meituan.android.paladin.b.a("46992c5ba207fb5ad33ca3c48c46f1ab");
    }

    protected RxLoader() {
        super(null);
    }

    @Override
    protected void onStartLoading() {
        // The first start subscribes. Later starts redeliver the stored result, or resubscribe
        // after a failure when retryOnFailure is set. With no result yet, the running subscription
        // is left alone.
        if (subscription == null) {
            subscription = observable.subscribe(this);
        } else if (result != null) {

            if (result.isSuccessful() || !retryOnFailure) {
                // We have a result and it's not an error (or we're not going to retry it):
                // let's continue to serve it.
                deliverResult(result);
            } else {
                // We have a result, but it's an error and we're configured to retry.
                result = null;
                subscription = observable.subscribe(this);
            }
        }
    }

    /**
     * Completion delivers nothing; only onNext and onError produce results.
     */
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        result = LoaderResult.failure(e);
        deliverResult(result);
    }

    @Override
    public void onNext(D d) {
        result = LoaderResult.success(d);
        deliverResult(result);
    }

    @Override
    protected void onAbandon() {
        // Drops the subscription so the next start subscribes again; the last result is kept.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    protected void onReset() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        result = null;
    }
}
