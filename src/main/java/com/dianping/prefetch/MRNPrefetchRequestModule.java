/*
 * Exposes a React Native module named MTAPrefetchNetwork. Its mapi call first asks PrefetchManager
 * for a prefetched result and falls back to the parent's normal mapi request only when none is
 * usable. request is passed to the parent unchanged.
 */
package com.dianping.prefetch;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.module.MRNRequestModule;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class MRNPrefetchRequestModule extends MRNRequestModule {

    static {
        b.a("96bf05a57060edf596a006bc5651bef1");
    }

    public MRNPrefetchRequestModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    @Override
    public void request(final ReadableMap params, final Promise promise) {
        super.request(params, promise);
    }

    @ReactMethod
    @Override
    public void mapi(final ReadableMap param, final Promise promise) {
        // The key is built from the JS parameters with no URI, so a prefetched entry is found only
        // when this build produces the same key as the one made at bundle load.
        PrefetchManager.receive(MRNMapiConfig.buildMapiConfig(new JSONObject(ConversionUtil.toMap(param))).uniqueKey(), new PrefetchCallback() {
            @Override
            public void onSuccess(@Nullable JSONObject data) {
                try {
                    JSONObject jsonObject = data.optJSONObject("data");
                    // Resolves with the data child of the received object, converted to a React
                    // value.
                    promise.resolve(ConversionUtil.jsonToReact(jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String error) {
                // A failed prefetch request reaches JS as a rejection carrying its code; any other
                // error, such as NO_PREFETCH, triggers a fresh request through the parent.
                if(Error.REQUEST_FAIL.equals(code)){
                    promise.reject(code, error);
                    return;
                }
                MRNPrefetchRequestModule.super.mapi(param, promise);
            }
        });

    }

    public static final String PREFETCH_MODULE_NAME = "MTAPrefetchNetwork";

    @Override
    public String getName() {
        return PREFETCH_MODULE_NAME;
    }
}
