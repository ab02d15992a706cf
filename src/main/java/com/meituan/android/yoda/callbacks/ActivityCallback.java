/*
 * Shared base for the verification callbacks. It holds the starting activity weakly, a
 * FragmentSwitchListener that subclasses assign, and a sendRequest helper that posts a result
 * token to the notify URL. Subclasses run a verify or info request and call sendRequest on
 * success. They then tell the listener to switch screens, report a response or report an error.
 */
package com.meituan.android.yoda.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.lang.ref.WeakReference;

abstract class ActivityCallback {

    /**
     * Weak, so a pending network callback does not keep the activity alive; stays null when the
     * constructor got no activity.
     */
    private WeakReference<FragmentActivity> activityRef = null;
    private Context appContext;

    FragmentSwitchListener listener;

    protected ActivityCallback(FragmentActivity activity) {
        if (activity != null) {
            appContext = activity.getApplicationContext();
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Returns null when no activity was given or ActivityStateUtil reports the referenced one as
     * finished or destroyed; otherwise returns the referenced activity.
     */
    protected FragmentActivity getActivity() {
        return activityRef != null && !ActivityStateUtil.isFinishedOrDestroyed(activityRef.get()) ?
                activityRef.get() : null;
    }

    /* Wraps a plain YodaResponseListener into a FragmentSwitchListener that ignores fragment and list switches. */
    FragmentSwitchListener wrapListener(final YodaResponseListener responseListener) {
        // Null passes through as null, and a listener that already handles switches is returned as
        // is; only plain listeners get the adapter.
        if (responseListener == null || responseListener instanceof FragmentSwitchListener) {
            return (FragmentSwitchListener) responseListener;
        } else {
            return new FragmentSwitchListener() {
                @Override
                public void onYodaResponse(String requestCode, String response) {
                    responseListener.onYodaResponse(requestCode, response);
                }

                @Override
                public void onCancel(String requestCode) {
                    responseListener.onCancel(requestCode);
                }

                @Override
                public void onError(String requestCode, Error error) {
                    responseListener.onError(requestCode, error);
                }

                @Override
                public void onFragmentSwitch(String requestCode, int type, Bundle bundle) {

                }

                @Override
                public void onListSwitch(String requestCode, int type, Bundle bundle) {

                }
            };
        }
    }

    /**
     * Does nothing here; CaptchaCallback overrides it with its verify flow.
     */
    public void onVerifyResult(String requestCode, String verifyToken) {
    }

    protected void sendRequest(String requestToken, RequestCallback<ResponseBody> callback) {
        // A notify URL saved earlier, for example by StartVerifyCallback from the notifyUrl field,
        // is used first; an empty or missing one falls back to getDefaultUrl(0).
        String yodaUrl = PluginManager.getInstance().getNotifyUrl();
        if (TextUtils.isEmpty(yodaUrl)) {
            yodaUrl = PluginManager.getInstance().getDefaultUrl(0);
        }
        YodaNetworkBase.getInstance().notifyResult(requestToken, yodaUrl, callback);
    }
}
