/*
 * Runs three network requests for a verification screen: account-password login, mobile login with
 * an SMS code, and sending a login SMS. Each public method builds a post map from a login model
 * and passes it to a package-level overload. That overload shows loading, runs the request on the
 * IO scheduler, delivers results on the Android main thread and reports success or failure to the
 * view. Errors go to ErrorTransform helpers along with the post map and a callback that re-runs
 * the same overload, so one request can repeat. Every request is added to one shared
 * CompositeSubscription, which onDestroy cancels.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportWaiMaiVerifyPresenter implements IEPassportWaiMaiVerifyPresenter {

    /**
     * Gets loading state and results; callbacks run on the main thread because observeOn comes
     * before every handler in each chain.
     */
    private IEPassportWaiMaiVerifyView mWaiMaiVerifyView;

    /**
     * Shared by all requests; once unsubscribed, an RxJava 1 CompositeSubscription also
     * unsubscribes anything added to it later.
     */
    private CompositeSubscription mSubscription;

    static {
        b.a("00490aa9221e0b286c0a5f57da9e3081");
    }

    public EPassportWaiMaiVerifyPresenter(IEPassportWaiMaiVerifyView waimaiVerifyView) {
        mSubscription = new CompositeSubscription();
        mWaiMaiVerifyView = waimaiVerifyView;
    }

    @Override
    public void onDestroy() {
        // Cancels every pending request, so no view callback fires after destruction.
        mSubscription.unsubscribe();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void accountLogin(String account, String password) {
        // Same as the three-argument form, with an empty country code.
        accountLogin("", account, password);
    }

    @Override
    public void accountLogin(String countryCode, String account, String password) {
        final Map<String, String> postMap = AccountLoginInfo.createAccount(countryCode,
                account, password, true).createPostMap();
        accountLogin(postMap);
    }

    /**
     * The order of steps matters: the Yoda handler sees an error first, and the SMS handler sees
     * only errors the Yoda stage did not resume. A response that either filter rejects never
     * reaches the subscriber below.
     */
    final void accountLogin(Map<String, String> postMap) {
        mWaiMaiVerifyView.showLoading();
        mSubscription.add(ApiHelper.getInstance().
                loginWithAccountV2(postMap).
                compose(RxTransformer.<User>handleResumeResult()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                onErrorResumeNext((throwable) -> {
                    // Loading is hidden before handing off because a retry calls this method
                    // again, which shows loading anew.
                    mWaiMaiVerifyView.hideLoading();
                    // The replay callback sends replayMap on its own as the new post map; the SMS
                    // stage below merges it into the old map instead.
                    return ErrorTransform.<BizApiResponse<User>>onErrorYodaVerification(mWaiMaiVerifyView.getFragmentActivity(),
                            throwable, postMap, replayMap -> accountLogin((Map<String,String>) replayMap)
                    );
                }).
                onErrorResumeNext((throwable) -> {
                    mWaiMaiVerifyView.hideLoading();
                    return ErrorTransform.<BizApiResponse<User>>onErrorSMSVerification(mWaiMaiVerifyView.getFragmentActivity(),
                            throwable, postMap, replayMap -> {
                                // This changes the map shared with the earlier lambdas, so later
                                // retries from this chain also send the merged keys.
                                postMap.putAll(replayMap);
                                accountLogin(postMap);
                            }
                    );
                }).
                filter((userBizApiResponse) ->
                        RxTransformer.filterWeakPassword(mWaiMaiVerifyView, userBizApiResponse, user ->
                                mWaiMaiVerifyView.onVerifySuccess(user))).
                filter((userBizApiResponse) ->
                        RxTransformer.filterSensitiveWords(mWaiMaiVerifyView, userBizApiResponse, user -> {
                            mWaiMaiVerifyView.onVerifySuccess(user);
                        })).
                subscribe((user) -> {
                    mWaiMaiVerifyView.hideLoading();
                    // Unwraps the BizApiResponse and passes only its data to the view.
                    mWaiMaiVerifyView.onVerifySuccess(user.getData());
                }, error -> {
                    // Gets only errors that neither onErrorResumeNext stage turned into a new
                    // stream.
                    mWaiMaiVerifyView.hideLoading();
                    mWaiMaiVerifyView.onVerifyFailed(error);
                }));
    }

    @Override
    public void mobileLogin(int mobileCountryCode, String mobile, String smsCode) {
        // Builds the mobile login map; the flow then matches the account path.
        final Map<String, String> postMap = MobileLoginInfo.createMobile(mobileCountryCode,
                mobile, smsCode, true).createPostMap();
        mobileLogin(postMap);
    }

    /**
     * Same pipeline as account login, calling loginWithMobile: Yoda then SMS error handling,
     * weak-password and sensitive-word filters, then the view callbacks.
     */
    final void mobileLogin(Map<String, String> postMap) {
        mWaiMaiVerifyView.showLoading();
        mSubscription.add(ApiHelper.getInstance().
                loginWithMobile(postMap).
                compose(RxTransformer.<User>handleResumeResult()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                onErrorResumeNext((throwable) -> {
                    mWaiMaiVerifyView.hideLoading();
                    return ErrorTransform.<BizApiResponse<User>>onErrorYodaVerification(mWaiMaiVerifyView.getFragmentActivity(),
                            throwable, postMap, replayMap -> mobileLogin((Map<String,String>) replayMap)
                    );
                }).
                onErrorResumeNext((throwable) -> {
                    mWaiMaiVerifyView.hideLoading();
                    return ErrorTransform.<BizApiResponse<User>>onErrorSMSVerification(mWaiMaiVerifyView.getFragmentActivity(),
                            throwable, postMap, replayMap -> {
                                // Changes the shared postMap in place before retrying, so later
                                // retries keep the added keys.
                                postMap.putAll(replayMap);
                                mobileLogin(postMap);
                            }
                    );
                }).
                filter((userBizApiResponse) ->
                        RxTransformer.filterWeakPassword(mWaiMaiVerifyView, userBizApiResponse, user ->
                                mWaiMaiVerifyView.onVerifySuccess(user))).
                filter((userBizApiResponse) ->
                        RxTransformer.filterSensitiveWords(mWaiMaiVerifyView, userBizApiResponse, user -> {
                            mWaiMaiVerifyView.onVerifySuccess(user);
                        })).
                subscribe((user) -> {
                    mWaiMaiVerifyView.hideLoading();
                    mWaiMaiVerifyView.onVerifySuccess(user.getData());

                }, error -> {
                    mWaiMaiVerifyView.hideLoading();
                    mWaiMaiVerifyView.onVerifyFailed(error);
                }));
    }

    @Override
    public void sendSms(int mobileCountryCode, String mobile) {
        // Builds the SMS request map from the country code and mobile number.
        final Map<String, String> postMap = RetrieveInfo.createMobile(mobileCountryCode, mobile, true).createPostMap();
        sendSms(postMap);
    }

    /**
     * A shorter chain than the login calls: only the Yoda error handler and no filters, so any
     * other error goes straight to onSmsSendFailed.
     */
    final void sendSms(Map<String, String> postMap) {
        mWaiMaiVerifyView.showLoading();
        mSubscription.add(ApiHelper.getInstance().
                sendMobileLoginSmsV2(postMap).
                compose(RxTransformer.<SendSmsResult>handleResumeResult()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                onErrorResumeNext((throwable) -> {
                    mWaiMaiVerifyView.hideLoading();
                    return ErrorTransform.<BizApiResponse<SendSmsResult>>onErrorYodaVerification(mWaiMaiVerifyView.getFragmentActivity(),
                            throwable, postMap, replayMap -> sendSms((Map<String,String>) replayMap)
                    );
                }).
                subscribe((smsResult) -> {
                    mWaiMaiVerifyView.hideLoading();
                    // Passes the unwrapped SendSmsResult to the view.
                    mWaiMaiVerifyView.onSmsSendSuccess(smsResult.getData());
                }, error -> {
                    mWaiMaiVerifyView.hideLoading();
                    mWaiMaiVerifyView.onSmsSendFailed(error);
                }));
    }
}
