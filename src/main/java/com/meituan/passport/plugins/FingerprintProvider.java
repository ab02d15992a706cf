/*
 * Base class for reading a device fingerprint and offering it as an Observable, with subclasses
 * implementing readFingerprint. getFingerprint builds a new Observable on each call, and each
 * subscription runs the read on the io scheduler, emits the value and completes.
 */
package com.meituan.passport.plugins;

import android.text.TextUtils;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public abstract class FingerprintProvider {

    private Observable<String> createFingerprintObservable() {
        return Observable.create(FingerprintAction.of(this)).subscribeOn(Schedulers.io());
    }

    void emitFingerprint(Subscriber<? super String> subscriber) {
        if (!subscriber.isUnsubscribed()) {
            try {
                String fingerPrint = readFingerprint();
                // A null or empty result counts as a read failure and reaches the subscriber as
                // onError, just like an IOException.
                if (TextUtils.isEmpty(fingerPrint)) {
                    throw new IOException("fingerPrint is empty");
                }
                subscriber.onNext(fingerPrint);
                subscriber.onCompleted();
            } catch (IOException e) {
                subscriber.onError(e);
            }
        }
    }

    protected abstract String readFingerprint() throws IOException;

    public Observable<String> getFingerprint() {
        return createFingerprintObservable();
    }
}
