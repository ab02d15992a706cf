/*
 * Handles login by voice code. mobileVoiceVerify requests a voice code for a phone number, and
 * voiceLogin signs in with the code. Both build their request from the shared mobileMap, which
 * initLoginInfo clears and refills from the given MobileLoginInfo before every call. If the verify
 * call fails, the error goes to a verification step; when that step supplies extra parameters, the
 * private overload runs again with them merged in. Results reach the view on the main thread after
 * loading is hidden, and onDestroy unsubscribes everything.
 */
package com.meituan.epassport.libcore.modules.voice;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportVoiceLoginPresenter implements IEPassportVoiceLoginPresenter {
    static {
        b.a("0e0261156804adc829f18c28a11e754c");
    }

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Parameters of the most recent request. initLoginInfo rebuilds them, and verification extras
     * may then extend them.
     */
    private Map<String, String> mobileMap = new HashMap<>();

    protected MobileLoginInfo loginInfo;

    private IEPassportVoiceLoginView mView;

    public EPassportVoiceLoginPresenter(IEPassportVoiceLoginView view) {
        mView = view;
    }

    @Override
    public void voiceLogin(MobileLoginInfo info) {
        initLoginInfo(info);
        mView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().mobileLoginViaVoice(mobileMap)
                .compose(RxTransformer.<User>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(x -> RxTransformer.filterSensitiveWords(mView, x, user -> {
                    mView.onLoginSuccess(user);
                }))
                .subscribe(
                        user -> {
                            mView.hideLoading();
                            // The user data is persisted through StoreDelegate with the hosting
                            // activity before the view hears of the success.
                            StoreDelegate.saveUserInfo(mView.getFragmentActivity(), user.getData());
                            mView.onLoginSuccess(user.getData());
                        },
                        e -> {
                            mView.hideLoading();
                            mView.onLoginFailed(e);
                        }));
    }

    @Override
    public void mobileVoiceVerify(MobileLoginInfo info) {
        // The public entry passes no extras, so the first attempt carries only the fields set by
        // initLoginInfo.
        mobileVoiceVerify(info, null);
    }

    private void mobileVoiceVerify(MobileLoginInfo info, Map<String, String> extra) {
        initLoginInfo(info);
        // Extras are merged after initLoginInfo has cleared the map, so they apply to this attempt
        // only and replace any base key with the same name.
        if (extra != null) {
            mobileMap.putAll(extra);
        }
        mView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().mobileVoiceVerify(mobileMap)
                .compose(RxTransformer.<SendSmsResult>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> {
                    mView.hideLoading();
                    // Retry the request with the extra parameters returned by the verification
                    return ErrorTransform.onErrorYodaVerification(mView.getFragmentActivity(), e, mobileMap, data -> {
                        mobileVoiceVerify(info, new HashMap<>(data));
                    });
                })
                .subscribe(
                        result -> {
                            mView.hideLoading();
                            mView.onVoiceVerifySuccess(result.getData());
                        },
                        e -> {
                            mView.hideLoading();
                            mView.onVoiceVerifyFailed(e);
                        }));
    }

    /**
     * A protected hook that returns false in this class.
     */
    protected boolean isNeedWeakPassWord() {
        return false;
    }

    private void initLoginInfo(@NonNull MobileLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
        mobileMap.clear();
        mobileMap.put("mobile", loginInfo.getMobile());
        mobileMap.put("voice_code", loginInfo.getSmsCode());
        // Appending an empty string turns non-string fields into text; for example, a value of 86
        // becomes "86".
        mobileMap.put("intercode", loginInfo.getInterCode() + "");
        mobileMap.put("part_type", loginInfo.getPartType() + "");
        mobileMap.put("dynamic_bg_source", "");

        // Because the map was cleared first, this flag never lingers from an earlier call when the
        // mode is off.
        if (loginInfo.isWaiMaiLogin()) {
            mobileMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // After unsubscribe() the composite stays unsubscribed, so a request started later is
        // cancelled as soon as it is added, and the presenter cannot be reused.
        mCompositeSubscription.unsubscribe();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}
