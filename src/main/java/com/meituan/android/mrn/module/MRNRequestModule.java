package com.meituan.android.mrn.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.mrn.network.MRNMapiRequestModuleImpl;
import com.meituan.android.mrn.network.MRNRequestModuleImp;
import com.meituan.android.mrn.utils.ConversionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MRN request module pages call: request runs an HTTP request, mapi a request on the app's
 * mapi service, each described by the map JS hands in; the promise gets the answer object, or is
 * rejected with the failure's code.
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

    @ReactMethod
    @Override
    public void request(ReadableMap params, Promise promise) {
        new MRNRequestModuleImp(getReactApplicationContext()).requestWithoutInterceptor(toJson(params), answer(promise));
    }

    @ReactMethod
    public void mapi(ReadableMap params, Promise promise) {
        new MRNMapiRequestModuleImpl(getReactApplicationContext()).request(toJson(params), answer(promise));
    }

    private static JSONObject toJson(ReadableMap params) {
        return params == null ? new JSONObject() : new JSONObject(ConversionUtil.toMap(params));
    }

    private static MRNModuleCallback answer(final Promise promise) {
        return new MRNModuleCallback() {
            @Override
            public void onSuccessResult(JSONObject result) {
                try {
                    promise.resolve(result == null ? null : ConversionUtil.jsonToReact(result));
                } catch (JSONException e) {
                    promise.reject("E_RESULT", e);
                }
            }

            @Override
            public void onFailResult(String errorCode, Throwable throwable, JSONObject errorInfo) {
                try {
                    promise.reject(errorCode, throwable, errorInfo == null ? null : ConversionUtil.jsonToReact(errorInfo));
                } catch (JSONException e) {
                    promise.reject(errorCode, throwable);
                }
            }
        };
    }
}
