/*
 * Rx helpers for passport requests. One pairs a value from the plugin's observable provider with
 * the UUID token and flattens the request the caller builds from them. The other makes subscribers
 * whose errors go to a no-op action.
 */
package com.meituan.passport.utils;

import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.plugins.PluginConfig;
import com.meituan.passport.plugins.UuidProvider;

import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class RxUtils {

    private static Action1<Throwable> errorHandler;

    static {
        PaladinResources.register("3c1db73f937cf16a56421ee690b74d7d");
        errorHandler = ErrorLogAction.getInstance();
    }

    /**
     * zip pairs the n-th item of each source, so the zipper runs once per pair and returns an
     * Observable. flatMap with the identity func subscribes to that Observable and emits its
     * items.
     */
    public static <R> rx.Observable<R> zipWithToken(Func2<String, String, rx.Observable<R>> zipper) {
        return rx.Observable.zip(PluginConfig.getInstance().getObservableProvider().getObservable(), getTokenObservable(), zipper)
                .flatMap(IdentityObservableFunc.<R>getInstance());
    }


    /**
     * Returns the UuidProvider singleton's UUID observable, or null when no provider instance
     * exists.
     */
    private static rx.Observable<String> getTokenObservable() {
        UuidProvider uuidProvider = UuidProvider.getInstance();
        if (uuidProvider != null) {
            return uuidProvider.getUuidObservable();
        } else {
            return null;
        }
    }

    public static <T> rx.internal.util.ActionSubscriber<T> createSubscriber(Action1<T> onNext) {
        // Errors reach the shared ErrorLogAction and completion runs an empty action, so only
        // onNext does any work.
        return new rx.internal.util.ActionSubscriber<>(onNext, errorHandler, Actions.empty());
    }
}
