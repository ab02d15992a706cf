/*
 * Finishes a captcha check. onVerifyResult sends the stored request code, the given verify token
 * and the captcha code to the verify endpoint, and on success posts the returned token through
 * sendRequest. After that post succeeds it reads the verify result: a parseable nextVerifyMethodId
 * makes the listener switch to that screen, a response_code is passed on as the response, and
 * otherwise an empty response is reported. Errors from either request go to the listener's
 * onError.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.HashMap;

public final class CaptchaCallback extends ActivityCallback {

    private static final String TAG = CaptchaCallback.class.getSimpleName();

    /**
     * Sent to the server as the captchacode extra on each verify.
     */
    private String captchaCode;
    /**
     * Request code given at construction; the verify call sends this value.
     */
    private String requestCode;

    static {
        com.meituan.android.paladin.b.a("f83af014fc169c9275d1a7583f64e458");
    }

    public CaptchaCallback(FragmentActivity activity, FragmentSwitchListener listener, String captchaCode, String requestCode) {
        super(activity);
        this.listener = listener;
        this.captchaCode = captchaCode;
        this.requestCode = requestCode;
    }

    @Override
    public void onVerifyResult(final String responseCode, String verifyToken) {
        // Extra values for the verify call; only the captcha code is added.
        final HashMap<String, String> actionExtra = new HashMap<>();
        actionExtra.put("captchacode", captchaCode);

        YodaNetworkBase.getInstance().verify(TAG,
                1,
                requestCode,
                verifyToken,
                "0",
                actionExtra,
                new RequestCallback<YodaResult>() {
                    @Override
                    public void onSuccess(String requestToken, @NonNull final YodaResult result) {

                        sendRequest(requestToken, new RequestCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(String requestCode, @NonNull ResponseBody body) {

                                // Inside this callback, requestCode is the parameter passed to
                                // onSuccess, which hides the field of the same name.
                                if (result.data != null) {
                                    // jump to another fragment directly
                                    Object nextVerifyMethodId = result.data.get("nextVerifyMethodId");

                                    if (nextVerifyMethodId != null) {
                                        // -2147483647 is the fallback for a value that does not
                                        // parse. For example, "12" gives 12 and a screen switch,
                                        // while "abc" falls through to the response_code check.
                                        int method = DisplayUtils.parseInt(nextVerifyMethodId.toString(),
                                                -2147483647);

                                        if (method != -2147483647) {
                                            listener.onFragmentSwitch(requestCode, method, null);
                                            return;
                                        }
                                    }

                                    // no usable next verify method: pass on the response code
                                    Object responseCodeObj = result.data.get("response_code");

                                    if (responseCodeObj != null) {
                                        // With an empty responseCode argument, the code handed to
                                        // this callback becomes the first argument; otherwise the
                                        // caller's responseCode does.
                                        if (TextUtils.isEmpty(responseCode)) {
                                            listener.onYodaResponse(requestCode, responseCodeObj.toString());
                                        } else {
                                            listener.onYodaResponse(responseCode, responseCodeObj.toString());
                                        }

                                        return;
                                    }
                                }

                                if (TextUtils.isEmpty(responseCode)) {
                                    listener.onYodaResponse(requestCode, "");
                                } else {
                                    listener.onYodaResponse(responseCode, "");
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

                    @Override
                    public void onError(String requestCode, @NonNull Error error) {
                        listener.onError(requestCode, error);
                    }
                });
    }
}
