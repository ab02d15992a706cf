package com.meituan.passport.successcallback;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.response.SmsRequestCode;

import java.lang.ref.WeakReference;

/**
 * Turns the page data of an SMS code request into the code request the screen goes on with: the
 * data's "requestCode" becomes its value, with the data's "action" and "type" (voice or SMS). Page
 * data without a request code is dropped. Built with an activity, the callback hears the request
 * only while that activity is alive.
 */
public class CallbackSuccessSubscriber implements SuccessCallback<YodaResult> {

    private final WeakReference<FragmentActivity> activityRef;
    private final SuccessCallback<SmsRequestCode> callback;

    public CallbackSuccessSubscriber(SuccessCallback<SmsRequestCode> callback) {
        this.activityRef = null;
        this.callback = callback;
    }

    public CallbackSuccessSubscriber(FragmentActivity activity, SuccessCallback<SmsRequestCode> callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    @Override
    public void onSuccess(YodaResult result) {
        if (callback == null || result == null || result.data == null || result.data.get("requestCode") == null) {
            return;
        }
        if (activityRef != null && (activityRef.get() == null || activityRef.get().isFinishing())) {
            return;
        }
        SmsRequestCode code = new SmsRequestCode();
        code.value = String.valueOf(result.data.get("requestCode"));
        code.action = toInt(result.data.get("action"));
        code.type = toInt(result.data.get("type"));
        callback.onSuccess(code);
    }

    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
