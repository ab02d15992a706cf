/*
 * Serves as the base for pay requests. Before each request it copies the entries of a static JSON
 * object into the request parameters. It also turns off the fingerprint for three specific paths.
 */
package com.meituan.android.pay.model.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

import java.util.Map;

public abstract class PayRequest<T> extends BaseBusinessRequest<T> {
    /**
     * Shared by every instance of every subclass: once set, its entries are added to each later
     * request until it is cleared back to null, and null means nothing extra is added.
     */
    public static JsonObject payloadParams;

    public PayRequest() {
    }

    @Override
    public boolean isNeedFingerPrint() {
        // The comparison is by exact string, so a subclass path must match one of these three
        // literally (no leading slash) to skip the fingerprint; otherwise the superclass decides.
        return !TextUtils.equals(createPath(), "api/quickpay/paysmscode")
                && !TextUtils.equals(createPath(), "api/quickpay/risksmscode")
                && !TextUtils.equals(createPath(), "api/quickpay/bindpayneedreregist") && super.isNeedFingerPrint();
    }

    @Override
    protected void initBeforeRequest() {
        super.initBeforeRequest();

        // Entries are added after the superclass setup has run. Arrays and objects are sent as
        // their JSON text, so [1,2] becomes "[1,2]". Primitives go through getAsString, so a JSON
        // string "abc" is sent without quotes. A JSON null entry matches none of the branches and
        // is skipped.
        if (payloadParams != null) {
            for (Map.Entry<String, JsonElement> entry : payloadParams.entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    getParam().put(entry.getKey(), entry.getValue().toString());
                } else if (entry.getValue().isJsonObject()) {
                    getParam().put(entry.getKey(), entry.getValue().toString());
                } else if (entry.getValue().isJsonPrimitive()) {
                    getParam().put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }
}
