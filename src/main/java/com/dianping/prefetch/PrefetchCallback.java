/*
 * Receives a prefetch outcome: either a JSON payload, which may be null, or an error code with its
 * message.
 */
package com.dianping.prefetch;

import android.support.annotation.Nullable;

import org.json.JSONObject;

public interface PrefetchCallback {
    void onSuccess(@Nullable JSONObject data);
    void onError(String code, String error);
}
