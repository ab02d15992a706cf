/*
 * Runs phone verification requests against a verify API for a screen held by weak reference.
 * create picks an InfoVerifier for type 1, which calls the API's info endpoint, or an SmsVerifier
 * for type 2, which submits a code the user entered; any other type gives null. Each builds an
 * observable through RxUtils.zipWithToken, starts it through a RequestChain with a chain of error
 * handlers, and gets successes and failures back through small adapter classes that call into the
 * verifier. The verifier then notifies the VerifyListener. Every entry point re-reads the activity
 * and does nothing once it is gone or finishing.
 */
package com.meituan.passport.yoda;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.dialogs.WarningDialog;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.exception.ErrorCodeHandler;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.ExceptionDialogHandler;
import com.meituan.passport.handler.exception.ExceptionRetryHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.pojo.BaseResult;
import com.meituan.passport.pojo.YodaCodeInfo;
import com.meituan.passport.pojo.request.YodaRequest;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.pojo.response.SmsVerifyResult;
import com.meituan.passport.successcallback.SuccessSubscriber;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.ErrorNotifier;
import com.meituan.passport.utils.RxUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import rx.functions.Func2;

public class YodaVerifier {
    /**
     * Weak, so a pending request does not keep the activity alive; every use must check get() for
     * null and isFinishing first.
     */
    WeakReference<FragmentActivity> activityRef;
    YodaRequest request;
    /**
     * Set through setListener and may stay null; several paths below skip notifying when it is.
     */
    VerifyListener listener;

    static {
        PaladinResources.record("a3031b3e07d0135472614b3fb7a506f7");
    }

    /**
     * Returns null for any type other than 1 or 2, so callers must check the result before calling
     * setListener. Example: create(activity, request, 2) yields an SmsVerifier.
     */
    public static YodaVerifier create(FragmentActivity activity, YodaRequest request, int type) {
        switch (type) {
            case 1:
                return new InfoVerifier(activity, request);
            case 2:
                return new SmsVerifier(activity, request);
        }
        return null;
    }

    /**
     * Private, so only the nested verifier subclasses can be built, and only through create.
     */
    private YodaVerifier(FragmentActivity activity, YodaRequest request) {
        activityRef = new WeakReference<>(activity);
        this.request = request;
    }

    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }

    /**
     * onSmsSuccess receives a result filled from the request; onApiError's return value is handed
     * back to the error handlers as their answer.
     */
    public interface VerifyListener {
        void onSmsSuccess(SmsResult smsResult);

        boolean onApiError(ApiException exception);
    }

    public static class SmsVerifier extends YodaVerifier {
        /**
         * Zero means no text resource; the value is passed to RequestChain.setTextRes on each
         * submit.
         */
        @StringRes
        private int toastRes = 0;
        /**
         * Created once per verifier and shared by the dialog and retry handlers, so each failure
         * they report reaches handleFailure.
         */
        private ExceptionHandler failureCallback = SmsFailureAdapter.create(this);

        private SmsVerifier(FragmentActivity activity, YodaRequest request) {
            super(activity, request);
            this.activityRef = new WeakReference<>(activity);
        }

        public void setToastRes(@StringRes int toastRes) {
            this.toastRes = toastRes;
        }

        /**
         * Entry point for an entered code; it is ignored when the activity has been collected or
         * is finishing.
         */
        public void submitCode(String code) {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                verifyCode(code);
            }
        }

        private void verifyCode(String codeStr) {
            final FragmentActivity activity = activityRef.get();
            // Besides the activity checks, nothing is sent when the request is missing or fails
            // isValid.
            if (request != null && request.isValid() && activity != null && !activity.isFinishing()) {
                // Error chain of a dialog handler followed by a retry handler, both reporting
                // through failureCallback.
                ErrorHandler exceptionHandler = (ErrorHandler) BaseHandler.HandlerChainBuilder.create()
                        .add(new ExceptionDialogHandler(activity, failureCallback))
                        .add(new ExceptionRetryHandler(activity, failureCallback))
                        .build();

                Map<String, Object> params = request.getParams();
                // The code goes under voicecode when the request uses voice, otherwise under
                // smscode. Example: with useVoice false and code 1234, params gains smscode=1234.
                // A null map gets neither key, and the request is still sent.
                if (request.useVoice.getValue() && params != null) {
                    params.put("voicecode", codeStr);
                } else if (params != null) {
                    params.put("smscode", codeStr);
                }

                // SmsVerifyCallFunc carries this verifier and this params map into verifyRequest.
                rx.Observable verifyCall = RxUtils.zipWithToken((Func2) SmsVerifyCallFunc.create(this, params));
                // The request type doubles as the request code given to ErrorNotifier.
                SmsResultSubscriber subscriber = new SmsResultSubscriber(activity, request.getRequestType());
                RequestChain.create().setErrorHandler(exceptionHandler).setFragmentManager(activity.getSupportFragmentManager()).setRequest(verifyCall).setSubscriber(subscriber).setTextRes(toastRes).start();
            }
        }

        /**
         * Sends the request type and the params map, now holding the code, with the two strings
         * passed in by SmsVerifyCallFunc.
         */
        rx.Observable verifyRequest(Map params, String activityId, String token) {
            return ApiProvider.getVerifyApi().verify(request.getRequestType(), params, activityId, token);
        }

        /**
         * Returns the listener's onApiError answer; forRecover plays no part here.
         */
        boolean handleFailure(ApiException exception, boolean forRecover) {
            return listener.onApiError(exception);
        }

        /**
         * Turns a verify response into an SmsVerifyResult; the fragment and activity callbacks do
         * the same work with a different host.
         */
        private class SmsResultSubscriber extends com.meituan.passport.successcallback.SuccessSubscriber<BaseResult<YodaCodeInfo>> {
            private int requestCode;

            public SmsResultSubscriber(FragmentActivity activity, int requestCode) {
                super(activity);
                this.requestCode = requestCode;
            }

            @Override
            protected void onFragmentSuccess(BaseResult<YodaCodeInfo> baseResult, Fragment fragment) {
                // Nothing is reported when the response, its data, or the listener is null.
                if (baseResult != null && listener != null && baseResult.data != null) {
                    if (TextUtils.isEmpty(baseResult.data.code) && fragment != null) {
                        ErrorNotifier.getInstance().handleCode(fragment.getActivity(), requestCode, Integer.parseInt(baseResult.data.code));
                    }

                    // The result takes the request's own fields through fillResult, and the
                    // server's data.code becomes responseCode.
                    SmsVerifyResult result = new SmsVerifyResult();
                    request.fillResult(result);
                    result.responseCode = baseResult.data.code;
                    listener.onSmsSuccess(result);
                }
            }

            @Override
            protected void onActivitySuccess(BaseResult<YodaCodeInfo> baseResult, FragmentActivity activity) {
                // Same checks as the fragment path, but the activity comes straight from the
                // callback.
                if (baseResult != null && listener != null && baseResult.data != null) {
                    if (TextUtils.isEmpty(baseResult.data.code)) {
                        ErrorNotifier.getInstance().handleCode(activity, requestCode, Integer.parseInt(baseResult.data.code));
                    }

                    SmsVerifyResult result = new SmsVerifyResult();
                    request.fillResult(result);
                    result.responseCode = baseResult.data.code;
                    listener.onSmsSuccess(result);
                }
            }
        }
    }

    public static class InfoVerifier extends YodaVerifier {
        /**
         * Holds the adapter last passed as the success callback; each doVerify replaces it.
         */
        private SuccessCallback<BaseResult> subscriber;

        private InfoVerifier(FragmentActivity activity, YodaRequest request) {
            super(activity, request);
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Field initializers run before the constructor body, so this adapter exists before any
         * verify call even though it is declared after the constructor.
         */
        private ExceptionHandler failureCallback = FailureCallbackAdapter.create(this);

        /**
         * Entry point; it is skipped while the activity is gone or finishing.
         */
        public void verify2() {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                doVerify();
            }
        }

        private void doVerify() {
            final FragmentActivity activity = activityRef.get();
            if (request != null && request.isValid() && activity != null && !activity.isFinishing()) {
                // The same observable is given to RequestChain and to the resume provider, which
                // returns it for any resume.
                rx.Observable verifyCall = RxUtils.zipWithToken((Func2) InfoCallFunc.create(this));
                ResumeHandler.ResumeRequestProvider resumeRequestProvider = ResumeInfoProvider.create(verifyCall);
                // Chain holding a single ResumeHandler, which gets the request to rerun from the
                // provider.
                ActivityResumeHandler resumeHandler = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder.create()
                        .add(new ResumeHandler(activity, resumeRequestProvider))
                        .build();
                // ErrorCodeHandler for code 121066 is added ahead of the dialog and retry
                // handlers. All three report to failureCallback, whose handleFailure treats that
                // code specially.
                ErrorHandler exceptionHandler = (ErrorHandler) BaseHandler.HandlerChainBuilder.create()
                        .add(new ErrorCodeHandler(activity, failureCallback, 121066))
                        .add(new ExceptionDialogHandler(activity, failureCallback))
                        .add(new ExceptionRetryHandler(activity, failureCallback))
                        .build();
                // Success goes to InfoSuccessAdapter, which calls onInfoResult.
                subscriber = InfoSuccessAdapter.create(this);
                RequestChain.create()
                        .setResumeHandler(resumeHandler)
                        .setErrorHandler(exceptionHandler)
                        .setFragmentManager(activity.getSupportFragmentManager())
                        .setRequest(verifyCall)
                        .setSuccessCallback(subscriber)
                        .start();
            }
        }

        rx.Observable requestInfo(String recoverId, String token) {
            // Sends the request type and params with the two strings passed in by InfoCallFunc.
            return ApiProvider.getVerifyApi().info(request.getRequestType(), request.getParams(), recoverId, token);
        }

        /**
         * The response body is not read; any success just triggers notifySuccess.
         */
        void onInfoResult(BaseResult baseResult) {
            notifySuccess();
        }

        /**
         * Reports a plain SmsResult filled from the request, but only while the activity is alive
         * and a listener is set.
         */
        private void notifySuccess() {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && listener != null) {
                SmsResult result = new SmsResult();
                request.fillResult(result);
                listener.onSmsSuccess(result);
            }
        }

        /**
         * Returns true when the activity is gone or finishing, and also for other codes when no
         * listener is set. Code 121066 always returns false. Other codes return the listener's
         * onApiError answer.
         */
        boolean handleFailure(ApiException ex, boolean forRecover) {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // For 121066, a warning dialog built from this verifier is shown only when
                // useVoice is on. Example: useVoice false shows nothing and still returns false.
                if (ex.code == 121066) {
                    if (request.useVoice.getValue()) {
                        WarningDialog.WarningDialogBuilder warningDialogBuilder = WarningDialog.WarningDialogBuilder.create();
                        warningDialogBuilder.setContinueButtonClickListener(PaddingHolder.create(this))
                                .setMessage(activity.getString(R.string.passport_please_call_kf))
                                .setContinueButtonText(activity.getString(R.string.passport_call_kf))
                                .build()
                                .show(activity.getSupportFragmentManager(), "tips");
                    }

                    return false;
                } else if (listener != null) {
                    return listener.onApiError(ex);
                }
            }

            return true;
        }

        /**
         * ACTION_DIAL opens the dialer prefilled with a fixed number rather than placing the call.
         */
        void dialKf(View view) {
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"));
            dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FragmentActivity activity = activityRef.get();
            // Nothing is started if the activity was collected or is finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.startActivity(dial);
            }
        }
    }
}
