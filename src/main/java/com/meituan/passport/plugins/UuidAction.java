/*
 * Adapts a UuidProvider to Observable.OnSubscribe so each subscription calls the provider's
 * emitUuid with that subscriber. Instances are built only through of.
 */
package com.meituan.passport.plugins;

import rx.Observable;
import rx.Subscriber;

final class UuidAction implements Observable.OnSubscribe<String> {

    private final UuidProvider provider;

    private UuidAction(UuidProvider provider) {
        this.provider = provider;
    }

    public static Observable.OnSubscribe<String> of(UuidProvider provider) {
        return new UuidAction(provider);
    }

    @Override
    public void call(Subscriber<? super String> subscriber) {
        provider.emitUuid(subscriber);
    }
}
