/*
 * Adapts a FingerprintProvider to RxJava's Observable.OnSubscribe, so each subscription calls the
 * provider's emitFingerprint with that subscriber. Instances are built only through of.
 */
package com.meituan.passport.plugins;

import rx.Observable;
import rx.Subscriber;

final class FingerprintAction implements Observable.OnSubscribe<String> {

    private final FingerprintProvider provider;

    private FingerprintAction(FingerprintProvider provider) {
        this.provider = provider;
    }

    public static Observable.OnSubscribe<String> of(FingerprintProvider provider) {
        return new FingerprintAction(provider);
    }

    @Override
    public void call(Subscriber<? super String> subscriber) {
        provider.emitFingerprint(subscriber);
    }
}
