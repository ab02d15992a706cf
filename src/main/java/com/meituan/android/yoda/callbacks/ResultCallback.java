/*
 * Looks up a request's verification info and, when the server names type 1 or 71, opens that
 * screen. verifyByType fetches the info, stores the result and listener in CallerRegistry under
 * the request code, and launches the action in mode 0 with timeout -1 and no event watcher. If the
 * type is missing, unparseable or different, or the activity is gone, the listener gets the
 * server's error, or a default error that is first logged through ErrorReporter.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.FragmentActions;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.model.StatisticsModel.ErrorReporter;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;

public final class ResultCallback extends ActivityCallback {
    private static final String TAG = ResultCallback.class.getSimpleName();

    static {
        com.meituan.android.paladin.b.a("9bb45d51b8a71a528091007cd4c2c5c7");
    }

    public ResultCallback(FragmentActivity activity, YodaResponseListener responseListener) {
        super(activity);
        // Plain listeners are wrapped, so the base field holds a FragmentSwitchListener or null.
        this.listener = wrapListener(responseListener);
    }

    public void verifyByType(final String requestCode) {
        YodaNetworkBase.getInstance().requestInfo(requestCode,
                new RequestCallback<YodaResult>() {
                    @Override
                    public void onSuccess(String requestCode, @NonNull YodaResult result) {
                        // Stays null when there is no data or no type key, which sends handling
                        // straight to the error branch.
                        String type = null;

                        if (result.data != null) {
                            Object typeObj = result.data.get("type");
                            type = (typeObj == null) ? null : typeObj.toString();
                        }

                        if (!TextUtils.isEmpty(type)) {
                            try {
                                int actionType = DisplayUtils.parseInt(type);

                                // Example: type "71" parses to 71 and launches while the activity
                                // is alive; type "5" falls through to the error branch.
                                if ((actionType == 1
                                        || actionType == 71)
                                        && getActivity() != null) {
                                    CallerPackage callerPackage = new CallerPackage();
                                    callerPackage.yodaResult = result;
                                    callerPackage.yodaListener = listener;
                                    CallerRegistry.put(requestCode, callerPackage);
                                    FragmentActions.createAction(actionType)
                                            .launch(0,
                                                    requestCode,
                                                    getActivity(),
                                                    -1,
                                                    listener,
                                                    null);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The server's own error takes priority over the default one.
                        if (result.error != null) {
                            if (listener != null) {
                                listener.onError(requestCode, result.error);
                            }
                        } else {
                            // There is no server error to pass on, so the missing type is logged
                            // and a default error is sent.
                            ErrorReporter.getInstance().report(DisplayUtils.getString(R.string.yoda_compact_data_tips1),
                                    ResultCallback.this,
                                    null);
                            if (listener != null) {
                                listener.onError(requestCode, DisplayUtils.defaultError());
                            }
                        }
                    }

                    @Override
                    public void onError(String requestCode, @NonNull Error error) {
                        if (listener != null) {
                            listener.onError(requestCode, error);
                        }
                    }
                });
    }
}
