/*
 * Receives a prefetch outcome: possibly null JSON data, or an error message with extra detail.
 */
package com.dianping.prenetwork;

import android.support.annotation.Nullable;

import org.json.JSONObject;

public interface PrefetchCallback {

    void onSuccess(@Nullable JSONObject data);

    void onError(String msg, String extra);
}
