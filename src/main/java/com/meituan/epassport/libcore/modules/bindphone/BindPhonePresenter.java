/*
 * Runs the phone rebinding requests for a ReBindPhoneView: it sends an SMS code to the account's
 * current phone and verifies it, sends a code to a new phone, and verifies that code and binds the
 * phone. Each public entry builds a string map (part_type read from AccountGlobal, verify_event
 * "6", intercode, mobile, plus sms_code or forcebind). It then runs an RxJava request on the io
 * scheduler and reports results to the view on the main thread. Errors first go to
 * ErrorTransformer or PicCaptchaHelper, which are given a callback that reissues a request with a
 * map they pass back. Every subscription joins one CompositeSubscription, so unsubscribe cancels
 * all of them together.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.PicCaptchaHelper;
import com.meituan.epassport.libcore.modules.base.ErrorTransformer;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BindPhonePresenter implements BindPhoneFragmentView {
    /**
     * Every request started here is added to this composite. Once it is unsubscribed, RxJava
     * unsubscribes anything added later at once, so the presenter cannot be restarted after
     * unsubscribe.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private ReBindPhoneView view;

    static {
        PaladinResources.register("2f3ac2e7c7cdc7a40d4bec5c00ebcd1a");
    }

    public BindPhonePresenter(ReBindPhoneView reBindPhoneView) {
        this.view = reBindPhoneView;
    }

    /**
     * Requests a code through the logged-in-account endpoint. part_type is read at call time, and
     * intercode is sent as its decimal string, for example 1 becomes "1".
     */
    public void sendOldPhoneSmsCode(int interCode, String mobile) {
        HashMap hashMap = new HashMap();
        hashMap.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        hashMap.put("verify_event", "6");
        hashMap.put("intercode", String.valueOf(interCode));
        hashMap.put("mobile", mobile);
        requestOldPhoneSmsCode(hashMap);
    }

    /**
     * The map is final so the error handler can hand it to ErrorTransformer. The retry callback
     * re-enters this method, which shows loading again and adds a fresh subscription.
     */
    private void requestOldPhoneSmsCode(final Map<String, String> map) {
        this.view.showLoading();
        // subscribeOn applies to the upstream wherever it sits, so the call runs on io. Because
        // onErrorResumeNext follows observeOn, the error handler and both callbacks run on the
        // main thread.
        this.subscriptions.add(EPassportApiClient.getInstance().sendLoggedInAccountSmsCode(map).compose(ApiResponseTransformers.passThroughTransformer()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).onErrorResumeNext(new Func1() {
            @Override
            public final Object call(Object obj) {
                return BindPhonePresenter.this.onSendOldPhoneCodeError(map, (Throwable) obj);
            }
        }).subscribe(new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.onOldPhoneSmsCodeSent((BizApiResponse) obj);
            }
        }, new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.onOldPhoneSmsCodeFailed((Throwable) obj);
            }
        }));
    }

    /**
     * Hides loading before handing off, and the retry path shows it again. The returned observable
     * replaces the failed stream: its items reach onOldPhoneSmsCodeSent and its error reaches
     * onOldPhoneSmsCodeFailed.
     */
    final Observable onSendOldPhoneCodeError(Map map, Throwable throwable) {
        this.view.hideLoading();
        return ErrorTransformer.transformError(this.view.getFragmentActivity(), throwable, map, new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.requestOldPhoneSmsCode((Map) obj);
            }
        });
    }

    private void onOldPhoneSmsCodeSent(BizApiResponse bizApiResponse) {
        this.view.hideLoading();
        // The view hears of success only when data is present and result equals 1. Any other
        // result just hides loading, with no view callback.
        if (bizApiResponse.getData() != null && ((PhoneResult) bizApiResponse.getData()).result == 1) {
            this.view.onSendSMSCaptchaToOldPhoneSuccess();
        }
    }

    private void onOldPhoneSmsCodeFailed(Throwable throwable) {
        this.view.hideLoading();
        this.view.onSendSMSCaptchaToOldPhoneFailed(throwable);
    }

    /**
     * Uses the same parameters as sendOldPhoneSmsCode, but the request goes to the general
     * sendSmsCode endpoint and results go to onSendSMSCaptchaSuccess and onSendSMSCaptchaFailed.
     */
    public void sendSmsCode2(int interCode, String mobile) {
        HashMap hashMap = new HashMap();
        hashMap.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        hashMap.put("verify_event", "6");
        hashMap.put("intercode", String.valueOf(interCode));
        hashMap.put("mobile", mobile);
        requestSmsCode(hashMap);
    }

    /**
     * Follows the same pattern as requestOldPhoneSmsCode; ErrorTransformer's retry callback comes
     * back into this method with the map it returns.
     */
    private void requestSmsCode(final Map<String, String> map) {
        this.view.showLoading();
        this.subscriptions.add(EPassportApiClient.getInstance().sendSmsCode(map).compose(ApiResponseTransformers.passThroughTransformer()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).onErrorResumeNext(new Func1() {
            @Override
            public final Object call(Object obj) {
                return BindPhonePresenter.this.onSendSmsCodeError(map, (Throwable) obj);
            }
        }).subscribe(new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.onSmsCodeSent((BizApiResponse) obj);
            }
        }, new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.onSmsCodeFailed((Throwable) obj);
            }
        }));
    }

    final Observable onSendSmsCodeError(Map map, Throwable throwable) {
        this.view.hideLoading();
        return ErrorTransformer.transformError(this.view.getFragmentActivity(), throwable, map, new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.requestSmsCode((Map) obj);
            }
        });
    }

    private void onSmsCodeSent(BizApiResponse bizApiResponse) {
        this.view.hideLoading();
        // As with the old-phone code, success needs non-null data whose result is 1; otherwise the
        // view is only told to hide loading.
        if (bizApiResponse.getData() != null && ((PhoneResult) bizApiResponse.getData()).result == 1) {
            this.view.onSendSMSCaptchaSuccess();
        }
    }

    private void onSmsCodeFailed(Throwable throwable) {
        this.view.hideLoading();
        this.view.onSendSMSCaptchaFailed(throwable);
    }

    /**
     * Adds the entered sms_code to the usual fields. Key order does not matter because the
     * parameters are a HashMap.
     */
    public void verifyOldPhoneSmsCode(int interCode, String mobile, String smsCode) {
        HashMap hashMap = new HashMap();
        hashMap.put("mobile", mobile);
        hashMap.put("verify_event", "6");
        hashMap.put("sms_code", smsCode);
        hashMap.put("intercode", String.valueOf(interCode));
        hashMap.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        requestVerifyOldPhoneCode(hashMap);
    }

    private void requestVerifyOldPhoneCode(final Map<String, String> map) {
        this.view.showLoading();
        // Errors here go to PicCaptchaHelper rather than ErrorTransformer; its retry callback
        // re-enters this method with the map it passes back.
        this.subscriptions.add(EPassportApiClient.getInstance().verifyLoggedInAccountSmsCode(map).subscribeOn(Schedulers.io()).compose(ApiResponseTransformers.passThroughTransformer()).onErrorResumeNext(new Func1() {
            @Override
            public final Object call(Object obj) {
                return BindPhonePresenter.this.onVerifyOldPhoneError(map, (Throwable) obj);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.onVerifyOldPhoneSucceeded((BizApiResponse) obj);
            }
        }, new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.onVerifyOldPhoneFailed((Throwable) obj);
            }
        }));
    }

    final Observable onVerifyOldPhoneError(Map map, Throwable throwable) {
        this.view.hideLoading();
        return PicCaptchaHelper.handleCaptchaError(this.view.getFragmentActivity(), throwable, map, new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.requestVerifyOldPhoneCode((Map) obj);
            }
        });
    }

    private void onVerifyOldPhoneSucceeded(BizApiResponse bizApiResponse) {
        this.view.hideLoading();
        // Unlike the send handlers, this also null-checks the response itself before reading
        // result through getResult().
        if (bizApiResponse != null && bizApiResponse.getData() != null && ((PhoneResult) bizApiResponse.getData()).getResult() == 1) {
            this.view.onVerifyOldPhoneBySmsSuccess();
        }
    }

    private void onVerifyOldPhoneFailed(Throwable throwable) {
        this.view.hideLoading();
        this.view.onVerifyOldPhoneBySmsFailed(throwable);
    }

    /**
     * Builds the chain without subscribing. verifySmsCodeAndBind subscribes to it and adds the
     * main-thread step and its own error handlers.
     */
    private Observable<BizApiResponse<PhoneResult>> requestVerifySmsCode(final Map<String, String> map) {
        // Verification errors reach onVerifyCodeError first. Only what that stage passes on
        // reaches the two further handlers that verifySmsCodeAndBind adds.
        return EPassportApiClient.getInstance().verifySmsCode(map).compose(ApiResponseTransformers.passThroughTransformer()).subscribeOn(Schedulers.io()).onErrorResumeNext(new Func1() {
            @Override
            public final Object call(Object obj) {
                return BindPhonePresenter.this.onVerifyCodeError(map, (Throwable) obj);
            }
        });
    }

    /**
     * The retry callback reruns verifySmsCodeAndBind, not just this request, so a successful retry
     * goes on to bind.
     */
    final Observable onVerifyCodeError(Map map, Throwable throwable) {
        this.view.hideLoading();
        return PicCaptchaHelper.handleCaptchaError(this.view.getFragmentActivity(), throwable, map, new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.verifySmsCodeAndBind((Map) obj);
            }
        });
    }

    /**
     * forceBind is sent as its decimal string, for example 0 becomes "0". The same map, including
     * sms_code and forcebind, is later passed unchanged to bindMobile.
     */
    public void submitBindPhone(int interCode, String mobile, String smsCode, int forceBind) {
        final HashMap hashMap = new HashMap();
        hashMap.put("mobile", mobile);
        hashMap.put("verify_event", "6");
        hashMap.put("sms_code", smsCode);
        hashMap.put("intercode", String.valueOf(interCode));
        hashMap.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        hashMap.put("forcebind", String.valueOf(forceBind));
        verifySmsCodeAndBind(hashMap);
    }

    private void verifySmsCodeAndBind(final Map hashMap) {
        // Errors pass through three stages in order: captcha handling inside requestVerifySmsCode,
        // then ErrorTransformer, then the already-bound check. Each onErrorResumeNext sees only
        // what the previous stage let through, and whatever remains reaches onBindVerifyFailed.
        this.subscriptions.add(requestVerifySmsCode(hashMap).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(new Func1() {
            @Override
            public final Object call(Object obj) {
                return BindPhonePresenter.this.onBindVerifyError(hashMap, (Throwable) obj);
            }
        }).onErrorResumeNext(new Func1() {
            @Override
            public final Object call(Object obj) {
                return BindPhonePresenter.this.handleAlreadyBoundError(hashMap, (Throwable) obj);
            }
        }).subscribe(new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.onBindVerifySuccess(hashMap, (BizApiResponse) obj);
            }
        }, new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.onBindVerifyFailed((Throwable) obj);
            }
        }));
    }

    private Observable onBindVerifyError(Map map, Throwable throwable) {
        this.view.hideLoading();
        // This retry callback goes straight to requestBindPhone with the returned map and skips
        // verification.
        return ErrorTransformer.transformError(this.view.getFragmentActivity(), throwable, map, new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.requestBindPhone((Map) obj);
            }
        });
    }

    /**
     * When the ServerException code is 1018, it gives the view the full map and the server message
     * and returns an empty stream. That stream completes with no item, so neither the bind nor
     * onBindVerifyFailed runs. Any other error is re-emitted unchanged.
     */
    private Observable handleAlreadyBoundError(Map map, Throwable throwable) {
        if (throwable instanceof ServerException) {
            ServerException serverException = (ServerException) throwable;
            // 1018: the phone is already bound to the current account
            if (serverException.code == 1018) {
                this.view.onCurrentAccountAlreadyBinded(map, serverException.message);
                return Observable.empty();
            }
        }
        return Observable.error(throwable);
    }

    private void onBindVerifySuccess(Map map, BizApiResponse bizApiResponse) {
        // The verify response is not inspected; any emitted item starts the bind as a separate
        // subscription, unlike the other handlers, which require result 1.
        requestBindPhone(map);
    }

    private void onBindVerifyFailed(Throwable throwable) {
        // A verification failure is reported through the same view callback as a bind failure.
        this.view.onBindPhoneFailed(throwable);
    }

    public void requestBindPhone(final Map<String, String> map) {
        // Public, so it can be called on its own with a complete map. With no error resume, any
        // failure goes straight to onBindPhoneError.
        this.subscriptions.add(EPassportApiClient.getInstance().bindMobile(map).compose(ApiResponseTransformers.passThroughTransformer()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.onBindPhoneResponse(map, (BizApiResponse) obj);
            }
        }, new Action1() {
            @Override
            public final void call(Object obj) {
                BindPhonePresenter.this.onBindPhoneError((Throwable) obj);
            }
        }));
    }

    private void onBindPhoneResponse(Map map, BizApiResponse bizApiResponse) {
        this.view.hideLoading();
        // On result 1, intercode and mobile are read back from the request map as strings, for
        // example "1" and the entered number.
        if (bizApiResponse != null && bizApiResponse.getData() != null && ((PhoneResult) bizApiResponse.getData()).result == 1) {
            this.view.onBindPhoneSuccess((String) map.get("intercode"), (String) map.get("mobile"));
        }
    }

    private void onBindPhoneError(Throwable throwable) {
        this.view.hideLoading();
        this.view.onBindPhoneFailed(throwable);
    }

    /**
     * Empty because the presenter needs no setup; onVisibilityChanged is also a no-op.
     */
    @Override
    public void start() {
    }

    @Override
    public void unsubscribe() {
        // Cancels every in-flight request at once. Any request started after this is unsubscribed
        // as soon as it is added.
        this.subscriptions.unsubscribe();
    }

    /**
     * Returns the same live composite, so anything a caller adds is cancelled along with this
     * presenter's requests.
     */
    public CompositeSubscription getSubscriptions() {
        return this.subscriptions;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }
}
