/*
 * Singleton, created on first use, that fetches the device UUID from GetUUID and keeps the last
 * value in a field. getUuid fetches afresh on every call. The cached observable reuses a non-empty
 * stored value and fetches on the io scheduler only when the stored value is empty.
 */
package com.meituan.passport.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.paladin.Paladin;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.uuid.GetUUID;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class UuidProvider {

    private static UuidProvider instance;
    private String uuid;
    private Observable<String> uuidObservable;

    static {
        Paladin.record("991529fe889f6dee917b21253a085d78");
    }

    private UuidProvider() {
    }

    public static UuidProvider getInstance() {
        if (instance == null) {
            instance = new UuidProvider();
        }
        return instance;
    }

    public String getUuid() {
        return fetchUuid(ContextHolder.getContext());
    }

    public Observable<String> getUuidObservable() {
        if (uuidObservable == null) {
            uuidObservable = Observable.create(UuidAction.of(this)).subscribeOn(Schedulers.io());
        }
        return uuidObservable;
    }

    void emitUuid(Subscriber<? super String> subscriber) {
        if (!subscriber.isUnsubscribed()) {
            // A null fetch is stored as an empty string here, so the next subscription sees an
            // empty value and fetches again.
            if (TextUtils.isEmpty(uuid)) {
                uuid = fetchUuid(ContextHolder.getContext());
                subscriber.onNext(uuid);
                subscriber.onCompleted();
            } else {
                subscriber.onNext(uuid);
                subscriber.onCompleted();
            }
        }
    }

    private String fetchUuid(Context context) {
        uuid = GetUUID.getInstance().getUUID(context);
        // The field keeps the raw value, which may be null, while callers get an empty string
        // instead.
        return uuid != null ? uuid : "";
    }

}
