package com.dianping.titans.js;

import android.content.Context;

/**
 * How the app answers a bridge call it was handed: with a result model, on success or failure.
 */
public interface JsCallback<T> {
    void successCallback(T result);

    void failCallback(T result);

    /** A result sent each time the user acts, while the call stays open. */
    void actionCallback(T result);

    Context getContext();

    JsHost getJsHost();
}
