package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The error link for a refusal that asks for a risk verification first: the service answers
 * VERIFY_CODE with the verification's request code (and its scene) in the error's data. The link
 * takes it over and hands the request code to its callback, which runs the verification; any other
 * error goes on.
 */
public class YodaErrorHandler extends ErrorHandler {

    /** The service's "verify first" refusal. */
    public static final int VERIFY_CODE = 121048;

    /** Told the request code and scene of a verification the service asked for. */
    public interface YodaCallback {
        void onVerify(String requestCode, String scene);
    }

    private final WeakReference<FragmentActivity> activityRef;
    private final YodaCallback callback;

    public YodaErrorHandler(FragmentActivity activity, YodaCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    /** Null once the verification was handed to the callback; else the error, unchanged. */
    @Override
    public Throwable handle(Throwable error) {
        if (!(error instanceof ApiException) || ((ApiException) error).code != VERIFY_CODE || callback == null) {
            return error;
        }
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return error;
        }
        String data = ((ApiException) error).data;
        String requestCode = "";
        String scene = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                requestCode = json.optString("requestCode");
                scene = json.optString("scene");
            } catch (JSONException e) {
                requestCode = data;
            }
        }
        callback.onVerify(requestCode, scene);
        return null;
    }
}
