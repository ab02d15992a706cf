/*
 * Drives three network steps of an SMS-based account flow for one view: fetching a masked mobile
 * number, sending an SMS code and verifying that code. Each step is an RxJava chain that runs the
 * call on the IO scheduler and reports back on the main scheduler. The first two steps store their
 * parameter map in mMap and route server errors through a Yoda check. When Yoda verification is
 * needed, its callback writes request_code and response_code into that same map and repeats the
 * request without a progress indicator. Every subscription goes into one CompositeSubscription,
 * which onDestroy cancels when the view is torn down.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.android.paladin.b;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.contract.VerifySmsCodeForAccountContract;
import com.meituan.epassport.modules.password.model.PhoneInfo;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class VerifySmsCodeForAccountPresenter implements VerifySmsCodeForAccountContract.Presenter {

    /**
     * Collects every request's subscription so onDestroy can cancel them all at once; in RxJava 1,
     * a subscription added after unsubscribe is cancelled right away.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Supplies the IO scheduler for network calls and the main scheduler for view callbacks.
     */
    private SchedulerProvider mSchedulerProvider = DefaultSchedulerProvider.getInstance();
    private VerifySmsCodeForAccountContract.View mView;
    /**
     * Parameter map shared by the masked-mobile and SMS requests and their Yoda retries;
     * requestMaskMobile and sendSmsForAccount each replace it, so a retry uses whichever map was
     * stored last, with the Yoda codes written into that same object.
     */
    private Map<String, String> mMap;

    static {
        // Runs once when the class is loaded, before any instance is created.
        b.a("4fd2d3da5aa58e5e2b8c2dc195dd8043");
    }

    /**
     * The view receives every progress change and result, and supplies the activity used to launch
     * Yoda.
     */
    public VerifySmsCodeForAccountPresenter(VerifySmsCodeForAccountContract.View view) {
        this.mView = view;
    }

    @Override
    public void requestMaskMobile(Map<String, String> map) {
        // Stored rather than passed on, so the Yoda callback can add its codes and call request
        // again with the same map.
        mMap = map;
        request(true);
    }

    private void request(final boolean showProgress) {
        // The error handler sits after observeOn, so it receives errors on the main scheduler and
        // can open the Yoda screen from there; doOnSubscribe sits after subscribeOn, so the
        // progress call runs on the calling thread when subscribe happens.
        mCompositeSubscription.add(ApiHelper.getInstance().getMaskMobileV2(mMap)
                .compose(RxTransformer.<PhoneInfo>handleResumeResult())
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<BizApiResponse<PhoneInfo>>>() {
                    @Override
                    public Observable<BizApiResponse<PhoneInfo>> call(Throwable throwable) {
                        return handleSendSmsYogaForMaskMobile(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // showProgress is true for a user-started request and false for a Yoda
                        // retry, so a retry runs without a spinner.
                        mView.showProgress(showProgress);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneInfo>>() {
                               @Override
                               public void call(BizApiResponse<PhoneInfo> maskMobile) {
                                   mView.showProgress(false);
                                   // A null response or null data ends the request with the
                                   // progress hidden and no result callback.
                                   if (maskMobile != null && maskMobile.getData() != null) {
                                       mView.onRequestMaskMobile(maskMobile.getData().maskMobile);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.showProgress(false);
                                // Reached for errors the Yoda handler re-emits, including a
                                // failure to launch Yoda.
                                mView.onRequestMaskMobileFail(throwable);
                            }
                        }));
    }


    @Override
    public void sendSmsForAccount(Map<String, String> map) {
        mMap = map;
        sendSms(true);
    }


    private void sendSms(final boolean showProgress) {
        // Unlike request, this skips the call entirely when no map has been set, so a null map
        // gives no progress and no callback.
        if (mMap != null) {
            mCompositeSubscription.add(ApiHelper.getInstance().sendSmsForPasswordV2(mMap)
                    .compose((RxTransformer.<PhoneResult>handleResumeResult()))
                    .subscribeOn(mSchedulerProvider.ioScheduler())
                    .observeOn(mSchedulerProvider.mainScheduler())
                    .onErrorResumeNext(new Func1<Throwable, Observable<BizApiResponse<PhoneResult>>>() {
                        @Override
                        public Observable<BizApiResponse<PhoneResult>> call(Throwable throwable) {
                            return handleSendSmsYoga(throwable);
                        }
                    })
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            mView.showProgress(showProgress);
                        }
                    })
                    .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                                   @Override
                                   public void call(BizApiResponse<PhoneResult> phoneResult) {
                                       mView.showProgress(false);
                                       // Only result 1 counts as sent; any other value, such as 0,
                                       // just hides the progress without notifying the view.
                                       if (phoneResult != null && phoneResult.getData() != null && phoneResult.getData().result == 1) {
                                           mView.onSendSms();
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    mView.showProgress(false);
                                    mView.onSendSmsFail(throwable);
                                }
                            }));
        }
    }

    @Override
    public void verifySmsCode(Map<String, String> map) {
        // The map is used only here and not kept in mMap, and this chain has no Yoda handler, so
        // every error goes straight to onVerifyFail.
        mCompositeSubscription.add(ApiHelper.getInstance().verifySmsPassword(map)
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                               @Override
                               public void call(BizApiResponse<PhoneResult> phoneResult) {
                                   mView.showProgress(false);
                                   // As in sendSms, a result other than 1 hides the progress and
                                   // tells the view nothing.
                                   if (phoneResult != null && phoneResult.getData() != null && phoneResult.getData().result == 1) {
                                       mView.onVerifySuccess();
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.showProgress(false);
                                mView.onVerifyFail(throwable);
                            }
                        }));
    }

    /**
     * The Yoda callback re-enters sendSms with the same map. When verification is launched, the
     * request completes empty, and the retry reports the result.
     */
    Observable<BizApiResponse<PhoneResult>> handleSendSmsYoga(Throwable throwable) {
        // Only a ServerException can carry a Yoda requirement; any other throwable falls through
        // and is re-emitted unchanged.
        if (throwable instanceof ServerException) {
            // Progress is hidden here because the empty completion below never reaches the success
            // action that would otherwise hide it.
            mView.showProgress(false);
            YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda
                    ((ServerException) throwable);
            // When the builder reports no verification is needed, the original ServerException is
            // re-emitted to the error action.
            if (builder.isNeedYoda()) {
                // Resend the SMS with the codes returned by the Yoda verification
                builder
                        .responseCallback(new Func2<String, String, Void>() {
                            @Override
                            public Void call(String requestCode, String responseCode) {
                                mMap.put("request_code", requestCode);
                                mMap.put("response_code", responseCode);
                                // Retried with showProgress false; if the server asks for Yoda
                                // again, this handler runs again on the new error.
                                sendSms(false);
                                return null;
                            }
                        });
                YodaVerificationProvider.YodaMessage yodaMessage = builder.build();
                try {
                    // If launching verification throws, that exception replaces the server error
                    // and reaches onSendSmsFail.
                    YodaVerificationProvider.of(mView.getFragmentActivity(), yodaMessage);
                } catch (Exception e) {
                    return Observable.error(e);
                }
                return Observable.empty();
            }
        }
        return Observable.error(throwable);
    }

    /**
     * Same Yoda handling as handleSendSmsYoga, typed for PhoneInfo; its callback reruns request
     * instead of sendSms, and a launch failure reaches onRequestMaskMobileFail.
     */
    Observable<BizApiResponse<PhoneInfo>> handleSendSmsYogaForMaskMobile(Throwable throwable) {
        if (throwable instanceof ServerException) {
            mView.showProgress(false);
            YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda(
                    (ServerException) throwable);
            if (builder.isNeedYoda()) {
                // Request the masked mobile again with the codes returned by the Yoda verification
                builder.responseCallback(
                        new Func2<String, String, Void>() {
                            @Override
                            public Void call(String requestCode, String responseCode) {
                                mMap.put("request_code", requestCode);
                                mMap.put("response_code", responseCode);
                                // Reruns the masked-mobile request with the progress hidden, using
                                // the map that now holds the Yoda codes.
                                request(false);
                                return null;
                            }
                        });
                YodaVerificationProvider.YodaMessage yodaMessage = builder.build();
                try {
                    YodaVerificationProvider.of(mView.getFragmentActivity(), yodaMessage);
                } catch (Exception e) {
                    return Observable.error(e);
                }
                // With no item and no error, the view's state is settled later by the rerun
                // request's callbacks.
                return Observable.empty();
            }
        }
        return Observable.error(throwable);
    }


    @Override
    public void onDestroy() {
        // Cancels every pending request so no result or progress callback reaches the view after
        // it is destroyed.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

}
