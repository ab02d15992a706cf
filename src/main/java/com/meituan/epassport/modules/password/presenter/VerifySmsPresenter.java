/*
 * Drives an SMS verification screen. It fills one shared request map with the phone number, area
 * code and code, sends that map to the SMS send or verify endpoints, and reports progress, success
 * and failure back to the view on the main scheduler. The same map object is reused across calls,
 * so keys written earlier, such as request_code, response_code or sms_code, stay in later
 * requests. Every subscription goes into one composite, so onDestroy cancels all pending requests
 * together. When a send is refused with a server error that demands Yoda verification, the send is
 * retried after the user passes it.
 */
package com.meituan.epassport.modules.password.presenter;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.FindPasswordConst;
import com.meituan.epassport.modules.password.contract.VerifySmsContract;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class VerifySmsPresenter implements VerifySmsContract.Presenter {
    /**
     * Passed to FindPasswordConst.getVerifyEvent to choose the verify_event value sent with each
     * request.
     */
    private int mMode;
    private VerifySmsContract.View mView;
    /**
     * Holds the caller's map when one is given, is created lazily by packageParams when null, and
     * receives the token after ngVerifySmsCode succeeds.
     */
    private Map<String, String> mMap;
    private CompositeSubscription mCompositeSubscription;
    private SchedulerProvider mSchedulerProvider = DefaultSchedulerProvider.getInstance();

    /**
     * Key for the token from ngVerifySmsCode, so anyone holding the same map can read the token
     * afterwards.
     */
    public static final String VERIFY_SMS_CODE_TOKEN = "verify_sms_code_token";

    static {
        b.a("bb8b5159437c5873b6058e1ebcede3e1");
    }

    public VerifySmsPresenter(VerifySmsContract.View verifySmsView, int mode, Map<String, String> map) {
        mView = verifySmsView;
        mMode = mode;
        mMap = map;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void sendSmsCode(String intercode, String phoneNumber) {
        // An empty code leaves sms_code unset here, but a value left by an earlier verify call is
        // not removed.
        packageParams(intercode, phoneNumber, "");
        sendSms(true);
    }

    @Override
    public void verifySmsCode(final String intercode, final String phoneNumber, final String code) {
        packageParams(intercode, phoneNumber, code);
        verifySms();
    }

    @Override
    public void ngVerifySmsCode(final String intercode, final String phoneNumber, final String code) {
        packageParams(intercode, phoneNumber, code);
        // Unlike verifySms, success here needs only a non-null data payload, not a result equal to
        // 1.
        mCompositeSubscription.add(ApiHelper.getInstance().ngVerifySmsCode(mMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(response -> {
                            mView.showProgress(false);
                            if (response != null && response.getData() != null) {
                                if (mMap != null) {
                                    // The token is stored before onVerifySuccess, so the view's
                                    // next step can already find it in the map.
                                    mMap.put(VERIFY_SMS_CODE_TOKEN, response.getData().getToken());
                                }

                                mView.onVerifySuccess();
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            mView.onVerifyFail(throwable);
                        }));
    }

    private void packageParams(String intercode, String phoneNumber, String code) {
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        // These keys are overwritten on every call, so the latest phone input always replaces the
        // earlier one.
        mMap.put("verify_event", FindPasswordConst.getVerifyEvent(mMode));
        mMap.put("mobile", phoneNumber);
        mMap.put("intercode", intercode);
        // part_type is turned into a string by concatenation because the map holds only strings.
        mMap.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");

        if (!TextUtils.isEmpty(code)) {
            mMap.put("sms_code", code);
        }
    }

    @Override
    public void onDestroy() {
        // After this, any subscription added to the composite is unsubscribed at once, so requests
        // started later never deliver results.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

    private void sendSms(final boolean isNeedShowProgress) {
        // appendParams supplies a fingerprint and uuid, which are stored on the global
        // AccountParams before the send request is built from mMap.
        mCompositeSubscription.add(ObservableUtil.appendParams((fingerPrint, uuid) -> {
            AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
            params.setFingerPrint(fingerPrint);
            params.setUuid(uuid);
            return ApiHelper.getInstance().sendSmsCodeV2(mMap);
        })
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(throwable -> handleSendSmsYoga(throwable))
                .doOnSubscribe(() -> mView.showProgress(isNeedShowProgress))
                .subscribe(
                        response -> {
                            mView.showProgress(false);
                            // countDown runs only when result equals 1; any other result just
                            // hides progress and reports no failure.
                            if (response != null && response.getData() != null && (response.getData().result == 1)) {
                                mView.countDown();
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            mView.sendSmsCodeFail(throwable);
                        })
        );
    }

    // Starts Yoda verification when the server asks for it; on success the SMS is re-sent with the verification codes.
    final Observable<BizApiResponse<PhoneResult>> handleSendSmsYoga(final Throwable e) {
        // Other errors, and server errors that demand no Yoda verification, are re-emitted
        // unchanged so sendSmsCodeFail receives them.
        if (e instanceof ServerException) {
            mView.showProgress(false);
            YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider
                    .isNeedYoda(((ServerException) e));
            if (builder.isNeedYoda()) {
                builder.responseCallback((requestCode, responseCode) -> {
                    // The codes from a passed verification go into the shared map and a new send
                    // is started, so later requests also carry them.
                    mMap.put("request_code", requestCode);
                    mMap.put("response_code", responseCode);
                    sendSms(false);
                    return null;
                });

                YodaVerificationProvider.YodaMessage message = builder.build();
                try {
                    YodaVerificationProvider.of(mView.getFragmentActivity(), message);
                } catch (Exception ex) {
                    return Observable.error(ex);
                }
                // Completing empty ends this send quietly; the outcome then comes from the fresh
                // sendSms started in the callback.
                return Observable.empty();
            }
        }

        return Observable.error(e);
    }

    private void verifySms() {
        mCompositeSubscription.add(ApiHelper.getInstance().verifySmsCode(mMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(response -> {
                            mView.showProgress(false);
                            // As with sending, a result other than 1 hides progress and triggers
                            // neither success nor failure.
                            if (response != null && response.getData() != null && (response.getData().result == 1)) {
                                mView.onVerifySuccess();
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            mView.onVerifyFail(throwable);
                        }));
    }

    /**
     * Later calls write into the new map, and a pending ngVerifySmsCode stores its token in
     * whichever map is current when it finishes.
     */
    public void setMap(Map<String, String> map) {
        this.mMap = map;
    }
}
