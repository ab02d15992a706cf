/*
 * Sends a password-reset SMS for a tenant key and account. When the server asks for it, it runs
 * Yoda verification first and then sends again. sendSmsByTenantAndAccount fills the shared request
 * map and calls sendSms, which makes the API call on the IO scheduler and reports to the view on
 * the main scheduler. A server error goes to handleSendSmsYoga, whose Yoda callback adds the
 * verification codes to the same map and calls sendSms again. Every subscription joins one
 * CompositeSubscription, so onDestroy cancels the first request and all retries.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.android.paladin.b;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.FindPasswordConst;
import com.meituan.epassport.modules.password.contract.VerifyTenantAndAccountContract;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class VerifyTenantAndAccountPresenter implements VerifyTenantAndAccountContract.Presenter {
    static {
        b.a("9e545a8f38408d3c854cf41dc3e8a7d9");
    }

    private VerifyTenantAndAccountContract.View mView;

    /**
     * Chooses the verify_event value through FindPasswordConst.getVerifyEvent each time a send
     * starts.
     */
    private int mMode;

    private SchedulerProvider mSchedulerProvider = DefaultSchedulerProvider.getInstance();

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Request parameters shared by the first send and every Yoda retry; the retry reuses login and
     * part_key and only adds request_code and response_code.
     */
    private Map<String, String> mMap;

    public VerifyTenantAndAccountPresenter(VerifyTenantAndAccountContract.View view, int mode, Map<String, String> map) {
        this.mView = view;
        this.mMode = mode;
        this.mMap = map;
    }

    @Override
    public void sendSmsByTenantAndAccount(String tenantKey, String account) {
        // A null map is replaced, but a map passed to the constructor is written in place, so the
        // caller's map also receives these keys.
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        // part_type is read from the global account params at send time and turned into a string
        // by concatenation.
        mMap.put("part_type", "" + AccountGlobal.INSTANCE.getAccountParams().getPartType());
        mMap.put("verify_event", FindPasswordConst.getVerifyEvent(mMode));
        mMap.put("login", account);
        mMap.put("part_key", tenantKey);
        // Passing true shows the loading indicator for a send the user started; Yoda retries pass
        // false.
        sendSms(true);
    }

    @Override
    public void onDestroy() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

    private void sendSms(boolean showLoading) {
        // onErrorResumeNext comes after observeOn, so handleSendSmsYoga receives errors on the
        // main scheduler and can use the view there.
        mCompositeSubscription.add(
                ApiHelper.getInstance().sendSmsForPasswordV2(mMap)
                        .compose(RxTransformer.<PhoneResult>handleResumeResult())
                        .subscribeOn(mSchedulerProvider.ioScheduler())
                        .observeOn(mSchedulerProvider.mainScheduler())
                        .onErrorResumeNext(throwable -> handleSendSmsYoga(throwable))
                        .doOnSubscribe(() -> mView.showProgress(showLoading))
                        .subscribe(
                                data -> {
                                    mView.showProgress(false);
                                    // Only a response whose PhoneResult.result is 1 counts as
                                    // success; a null response, null data or any other result just
                                    // hides progress and makes no further view call.
                                    BizApiResponse smsResult = (BizApiResponse) data;
                                    if (smsResult != null &&
                                            smsResult.getData() != null &&
                                            ((PhoneResult)smsResult.getData()).result == 1) {
                                        mView.onVerifySuccess();
                                    }
                                },
                                throwable -> {
                                    mView.showProgress(false);
                                    // Reached by non-server errors, by server errors that need no
                                    // Yoda, or by the exception thrown when Yoda cannot start.
                                    mView.onVerifyFail(throwable);
                                }
                        )
        );
    }

    /**
     * Completes empty when Yoda verification is shown, so the current request does not end in
     * onVerifyFail. If Yoda cannot be started, that exception replaces the server error.
     */
    final Observable<BizApiResponse<PhoneResult>> handleSendSmsYoga(Throwable throwable) {
        // Any exception that is not a ServerException passes straight through to onVerifyFail.
        if (throwable instanceof ServerException) {
            mView.showProgress(false);
            final YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider
                    .isNeedYoda(((ServerException) throwable));
            if (builder.isNeedYoda()) {
                // Both codes are written into the map before the new send, so the retried request
                // carries the verification result along with the original fields.
                builder.responseCallback((requestCode, responseCode) -> {
                    mMap.put("request_code", requestCode);
                    mMap.put("response_code", responseCode);
                    sendSms(false);
                    return null;
                });
                YodaVerificationProvider.YodaMessage message = builder.build();
                try {
                    YodaVerificationProvider.of(mView.getFragmentActivity(), message);
                } catch (Exception e) {
                    return Observable.error(e);
                }
                return Observable.empty();
            }
        }
        return Observable.error(throwable);
    }
}
