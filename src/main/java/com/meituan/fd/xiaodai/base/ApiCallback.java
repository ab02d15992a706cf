package com.meituan.fd.xiaodai.base;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.fd.xiaodai.base.model.NetResponse;

import java.lang.ref.WeakReference;

/**
 * Told how a call to the loan server ended: getSuccessData with the parsed data, or getErrorData
 * with the server's code and message, which by default goes to the common handling (the message
 * shown on the screen that made the call, while it is still open).
 */
public class ApiCallback<T> {
    protected final WeakReference<Activity> activityRef;

    public ApiCallback(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void getSuccessData(T data) {
    }

    public void getErrorData(NetResponse.ErrorBean errorBean) {
        onCommonHandler(errorBean);
    }

    public void onCommonHandler(NetResponse.ErrorBean errorBean) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || errorBean == null || TextUtils.isEmpty(errorBean.getMessage())) {
            return;
        }
        Toast.makeText(activity, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
