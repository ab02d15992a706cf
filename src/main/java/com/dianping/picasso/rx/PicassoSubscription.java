package com.dianping.picasso.rx;

import rx.Subscription;

/**
 * The Picasso face of an rx Subscription: what subscribing to a {@link PicassoObservable} gives,
 * to stop hearing it.
 */
public class PicassoSubscription implements Subscription {

    private final Subscription subscription;

    PicassoSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public void unsubscribe() {
        subscription.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscription.isUnsubscribed();
    }
}
