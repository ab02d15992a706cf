package com.meituan.passport.successcallback;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.passport.pojo.request.ResponseCodeParams;
import com.meituan.passport.pojo.response.FaceOpenApplyResult;
import com.meituan.passport.utils.SessionUtils;

/**
 * Runs the face check the service asked for when face sign-in is applied for: the answer's
 * request code starts the check (and is kept as the session's); its outcome goes to the
 * FaceOpenCallback, a passed check with its request and response codes.
 */
public class FaceOpenSuccessCallback extends SuccessSubscriber<FaceOpenApplyResult> {

    private final FaceOpenCallback<ResponseCodeParams> callback;

    public FaceOpenSuccessCallback(FragmentActivity activity, FaceOpenCallback<ResponseCodeParams> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected void onActivitySuccess(FaceOpenApplyResult result, FragmentActivity activity) {
        if (result == null || TextUtils.isEmpty(result.requestCode) || callback == null) {
            return;
        }
        SessionUtils.setSession(activity, result.requestCode);
        try {
            YodaConfirm.create(activity, new YodaResponseListener() {
                @Override
                public void onYodaResponse(String requestCode, String responseCode) {
                    callback.onSuccess(new ResponseCodeParams(requestCode, responseCode));
                }

                @Override
                public void onCancel(String requestCode) {
                    callback.onFailure(requestCode);
                }

                @Override
                public void onError(String requestCode, Error error) {
                    callback.onError(requestCode, error);
                }
            }).start(result.requestCode);
        } catch (Exception e) {
            callback.onError(result.requestCode, null);
        }
    }
}
