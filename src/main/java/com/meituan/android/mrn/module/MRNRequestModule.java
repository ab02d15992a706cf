/*
 * Exposes two promise-based request methods to JS. Both turn the JS map into a JSONObject (an
 * empty one for null) and hand it over with a callback built by answer, which resolves the promise
 * with the converted result or rejects it with the failure's code. request first builds the
 * interceptor list from the map, then runs it through MRNRequestModuleInterceptorChain, whose last
 * step sends with MRNRequestModuleImp. mapi goes straight to MRNMapiRequestModuleImpl.
 */
package com.meituan.android.mrn.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.mrn.network.MRNMapiRequestModuleImpl;
import com.meituan.android.mrn.network.MRNRequestInterceptorManager;
import com.meituan.android.mrn.network.MRNRequestModuleImp;
import com.meituan.android.mrn.network.MRNRequestModuleInterceptor;
import com.meituan.android.mrn.network.MRNRequestModuleInterceptorChain;
import com.meituan.android.mrn.utils.ConversionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The MRN request module pages call: request runs an HTTP request (through the host's
 * interceptors for its channel), mapi a request on the app's mapi service, each described by the
 * map JS hands in; the promise gets the answer object, or is rejected with the failure's code.
 */
public class MRNRequestModule extends ReactContextBaseJavaModule implements MRNRequestInterface {

    public static final String MODULE_NAME = "MRNRequest";

    public MRNRequestModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * The request goes through the interceptors the host registered for its channel (the map's
     * "channel", else the names in options.interceptors), then out as an HTTP request.
     */
    @ReactMethod
    @Override
    public void request(ReadableMap params, Promise promise) {
        // A new implementation object is made for every call, bound to the current React
        // application context.
        final MRNRequestModuleImp imp = new MRNRequestModuleImp(getReactApplicationContext());
        JSONObject options = toJson(params);
        // The chain starts at index 0 under the name "request"; this processor is its final step,
        // reached after the interceptors, and sends the request object it receives through
        // requestWithoutInterceptor.
        new MRNRequestModuleInterceptorChain(new MRNRequestModuleInterceptor.Processor() {
            @Override
            public void proceed(JSONObject request, MRNModuleCallback callback) {
                imp.requestWithoutInterceptor(request, callback);
            }
        }, "request", interceptors(options), 0, options).proceed(options, answer(promise));
    }

    private static List<MRNRequestModuleInterceptor> interceptors(JSONObject options) {
        List<MRNRequestModuleInterceptor> interceptors = new ArrayList<>();
        // Only a present "channel" key is looked up; optString gives its value as text.
        if (options.has("channel")) {
            interceptors.addAll(MRNRequestInterceptorManager.INSTANCE.getRequestModuleInterceptorsByChannel(options.optString("channel")));
        }
        JSONObject more = options.optJSONObject("options");
        JSONArray names = more == null ? null : more.optJSONArray("interceptors");
        // The names in options.interceptors are consulted only when the channel gave none. For
        // example, {"channel":"a","options":{"interceptors":["x","y"]}} with nothing registered
        // for "a" uses the interceptors of "x" and then "y". If "a" has one registered, x and y
        // are ignored.
        if (interceptors.isEmpty() && names != null) {
            for (int i = 0; i < names.length(); i++) {
                interceptors.addAll(MRNRequestInterceptorManager.INSTANCE.getRequestModuleInterceptorsByChannel(names.optString(i)));
            }
        }
        return interceptors;
    }

    @ReactMethod
    public void mapi(ReadableMap params, Promise promise) {
        // Unlike request, mapi builds no interceptor chain; a null map becomes {} and then fails
        // with E_PARAMS because it has no url.
        new MRNMapiRequestModuleImpl(getReactApplicationContext()).request(toJson(params), answer(promise));
    }

    private static JSONObject toJson(ReadableMap params) {
        // ConversionUtil.toMap turns the React map into plain Java values so JSONObject can wrap
        // it; null gives an empty object rather than failing.
        return params == null ? new JSONObject() : new JSONObject(ConversionUtil.toMap(params));
    }

    private static MRNModuleCallback answer(final Promise promise) {
        return new MRNModuleCallback() {
            @Override
            public void onSuccessResult(JSONObject result) {
                try {
                    // A null result resolves the promise with null; a result that cannot be
                    // converted to a React value rejects it with E_RESULT instead.
                    promise.resolve(result == null ? null : ConversionUtil.jsonToReact(result));
                } catch (JSONException e) {
                    promise.reject("E_RESULT", e);
                }
            }

            @Override
            public void onFailResult(String errorCode, Throwable throwable, JSONObject errorInfo) {
                try {
                    // The failure's own code is kept; if its detail cannot be converted, the
                    // promise is still rejected with that code and cause, only without the detail.
                    promise.reject(errorCode, throwable, errorInfo == null ? null : ConversionUtil.jsonToReact(errorInfo));
                } catch (JSONException e) {
                    promise.reject(errorCode, throwable);
                }
            }
        };
    }
}
