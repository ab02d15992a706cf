/*
 * Drives the second-version phone-binding screen. It reads account data from the launching Intent,
 * asks the server to send a bind SMS code, binds the number with that code, and reports each
 * result to the view on the main thread. Both requests run on the IO scheduler and are held in one
 * CompositeSubscription, so onDestroy cancels any still in flight. When a request fails, the error
 * goes to a verification step that is handed a callback able to rerun the same request with a
 * parameter map.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;

import android.content.Intent;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.modules.base.VerifyTransform;
import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.networkv2.ApiService;
import com.meituan.epassport.libcore.networkv2.RxTransformerV2;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class EPassportBindPhonePresenterV2 implements IEPassportBindPhonePresenterV2 {

    /**
     * Extra keys the launching Intent must use. initBindInfo reads the account under the first and
     * the token under the second, and a missing extra reaches the view as null.
     */
    public static final String INTENT_KEY_ACCOUNT_INFO = "INTENT_KEY_ACCOUNT_INFO";
    public static final String INTENT_KEY_ACCOUNT_TOKEN = "INTENT_KEY_ACCOUNT_TOKEN";
    private IEPassportBindPhoneViewV2 mBindPhoneView;
    /**
     * Holds every request subscription, including those added by retries from the verification
     * step; cleared in onDestroy.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();

    static {
        b.a("e3501df3f72e431e8435d709cc7292ba");
    }

    public EPassportBindPhonePresenterV2(IEPassportBindPhoneViewV2 bindPhoneView) {
        mBindPhoneView = bindPhoneView;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes every pending request so no result reaches a destroyed view, yet
        // leaves the composite usable afterwards.
        mSubscription.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    /**
     * Returns the same composite that onDestroy clears, so anything added to it is cancelled
     * together with the requests.
     */
    public CompositeSubscription getSubscription() {
        return mSubscription;
    }

    @Override
    public void initBindInfo(Intent intent) {
        AccountInfoNew account = (AccountInfoNew) intent.getSerializableExtra(INTENT_KEY_ACCOUNT_INFO);
        String accountToken = intent.getStringExtra(INTENT_KEY_ACCOUNT_TOKEN);
        mBindPhoneView.onInitBindInfo(account, accountToken);
    }

    @Override
    public void verifyPhone(int interCode, String mobile) {
        Map<String, String> param = new HashMap<>();
        // Parameters form a string map, so an interCode of 86 is sent as "86".
        param.put("interCode", String.valueOf(interCode));
        param.put("mobile", mobile);
        verifyPhone(param);
    }

    /**
     * Map-based overload so a retry can resend the same, possibly updated, parameters; each
     * attempt adds a new subscription to the composite.
     */
    private void verifyPhone(Map<String, String> param) {
        mSubscription.add(ApiService
                .getInstance()
                .sendBindSmsCode(param)
                .compose(RxTransformerV2.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(
                        throwable -> {
                            // On failure the loading indicator is hidden first, then
                            // VerifyTransform gets the activity, error and parameters. Its
                            // callback reruns this overload with the map it supplies, and the
                            // Observable it returns decides whether onSendSMSSuccess or
                            // onSendSMSException follows.
                            mBindPhoneView.hideLoading();
                            return VerifyTransform.onErrorYodaVerification(mBindPhoneView.getFragmentActivity(), throwable,
                                    param,
                                    map -> verifyPhone(map));
                        }
                )
                .subscribe(
                        res -> {
                            mBindPhoneView.onSendSMSSuccess();
                        },
                        error -> {
                            mBindPhoneView.onSendSMSException(error);
                        }
                ));
    }

    @Override
    public void bindMobile(String token, int interCode, String mobile, String smsCode) {
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("interCode", String.valueOf(interCode));
        param.put("mobile", mobile);
        param.put("smsCode", smsCode);
        // Binding always uses the SMS code in this presenter.
        param.put("verifyType", "SMS");
        bindMobile(param);

    }

    /**
     * Same error path as the SMS request: hide loading, hand off to verification, and retry
     * through this overload with the map the verification step passes back.
     */
    private void bindMobile(Map<String, String> param) {
        mSubscription.add(ApiService
                .getInstance()
                .mobileBind(param)
                .compose(RxTransformerV2.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(
                        throwable -> {
                            mBindPhoneView.hideLoading();
                            return VerifyTransform.onErrorYodaVerification(mBindPhoneView.getFragmentActivity(), throwable,
                                    param,
                                    map -> bindMobile(map));
                        }
                )
                .subscribe(
                        res -> {
                            // Echoes interCode and mobile from the map this attempt sent, so after
                            // a retry the view sees the values of the retried map.
                            mBindPhoneView.onBindPhoneSuccess(param.get("interCode"), param.get("mobile"));
                        },
                        error -> {
                            mBindPhoneView.onBindPhoneException(error);
                        }
                ));
    }

    @Override
    public void skipBind() {
        // Nothing is sent to the server; handling the skip is left entirely to the view.
        mBindPhoneView.onSkipBind();
    }
}
