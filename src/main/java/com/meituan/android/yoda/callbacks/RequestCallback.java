package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.data.TypeChecker;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;

import java.util.ArrayList;

/**
 * YodaConfirm's request handler: asks the server what a request code needs to verify, registers
 * the caller under the code and opens {@link YodaConfirmActivity} on the first type the server
 * lists. Every other outcome goes to the listener's onError.
 */
public final class RequestCallback extends ActivityCallback {

    @NonNull
    public static RequestCallback newInstance(FragmentActivity activity, YodaResponseListener responseListener) {
        return new RequestCallback(activity, responseListener);
    }

    private RequestCallback(FragmentActivity activity, YodaResponseListener responseListener) {
        super(activity);
        this.listener = wrapListener(responseListener);
    }

    public void start(final String requestCode) {
        YodaNetworkBase.getInstance().requestInfo(requestCode,
                new com.meituan.android.yoda.interfaces.RequestCallback<YodaResult>() {
                    @Override
                    public void onSuccess(String requestCode, @NonNull YodaResult result) {
                        if (result.status == 1 && result.data != null && result.data.get("type") != null
                                && getActivity() != null) {
                            TypeChecker typeChecker = TypeChecker.create(result.data.get("type").toString());
                            ArrayList<Integer> group = typeChecker.getOriginGroup(0);
                            if (group != null && !group.isEmpty()) {
                                CallerPackage callerPackage = new CallerPackage();
                                callerPackage.yodaResult = result;
                                callerPackage.yodaListener = listener;
                                callerPackage.typeChecker = typeChecker;
                                CallerRegistry.put(requestCode, callerPackage);
                                YodaConfirmActivity.launch(getActivity(), requestCode, group.get(0));
                                return;
                            }
                        }
                        notifyError(requestCode, result.error != null ? result.error : DisplayUtils.defaultError());
                    }

                    @Override
                    public void onError(String requestCode, @NonNull Error error) {
                        notifyError(requestCode, error);
                    }
                });
    }

    private void notifyError(String requestCode, Error error) {
        if (listener != null) {
            listener.onError(requestCode, error);
        }
    }
}
