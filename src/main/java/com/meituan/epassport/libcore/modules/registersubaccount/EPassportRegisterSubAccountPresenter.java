/*
 * Builds the sign-up fields for a sub-account, including the current login token from EPassportSDK
 * and the part type, and sends them through ApiHelper on an IO thread. Results reach the view on
 * the main thread. Errors first pass to ErrorTransform, which can resubmit the same fields through
 * the signUpSubAccount overload. No loading indicator is shown, and onDestroy cancels all requests
 * still in flight.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 注册子账号主持类
 */

public class EPassportRegisterSubAccountPresenter implements IEPassportRegisterSubAccountPresenter {

    static {
        b.a("41f205ed62eaea3fc628fe11aa2339cf");
    }
    private RegisterSubAccountView mRegisterSubAccountView;
    private CompositeSubscription mSubscription = new CompositeSubscription();

    public EPassportRegisterSubAccountPresenter(RegisterSubAccountView registerSubAccountView) {
        mRegisterSubAccountView = registerSubAccountView;
    }

    @Override
    public void signUpSubAccount(String username, String password, int intercode, String mobile, String name) {
        Map<String, String> fields = new HashMap<>();
        fields.put("login", username);
        fields.put("password", password);
        // The token is read once, when the map is built, using the view's activity. A retry reuses
        // the map and therefore sends the same token.
        fields.put("login_token",
                EPassportSDK.getInstance().getToken(mRegisterSubAccountView.getFragmentActivity()));
        fields.put("interCode", String.valueOf(intercode));
        fields.put("mobile", mobile);
        fields.put("name", name);
        fields.put("part_type",
                String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        signUpSubAccount(fields);
    }

    /**
     * This overload is the entry point for both the first request and any retry from
     * ErrorTransform.
     */
    final void signUpSubAccount(Map<String, String> fields) {
        mSubscription.add(ApiHelper.getInstance().signUpSub(fields)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> ErrorTransform.onErrorYodaVerification(
                        mRegisterSubAccountView.getFragmentActivity(), throwable, fields, o -> signUpSubAccount(o)))
                .subscribe(subAccountBeanBizApiResponse ->
                                mRegisterSubAccountView.onRegisterSubAccSuccess(subAccountBeanBizApiResponse.getData()),
                        throwable -> mRegisterSubAccountView.onRegisterSubAccFailed(throwable)));

    }

    @Override
    public void onDestroy() {
        // Once unsubscribed, this CompositeSubscription immediately cancels anything added to it,
        // so any call after onDestroy has no effect.
        mSubscription.unsubscribe();
    }

    @Override
    public void onPause() {

    }

    /**
     * Hiding the screen does not cancel the request, so callbacks can still arrive while it is
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {

    }
}
