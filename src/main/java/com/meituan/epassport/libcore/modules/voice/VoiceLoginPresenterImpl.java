/*
 * Runs the two requests behind voice-code login: requesting a voice verification code, and logging
 * in with that code. Both rebuild one shared params map from a MobileLoginInfo through fillParams,
 * show loading, and call EPassportApiClient on an IO thread with results delivered on the main
 * thread. Login responses pass a handleSensitiveUser filter before the user is saved; verify
 * errors go through ErrorTransformer, which may retry with extra parameters merged into the same
 * map. Results reach the VoiceLoginView, and onDestroy unsubscribes everything.
 */
package com.meituan.epassport.libcore.modules.voice;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.libcore.modules.base.ErrorTransformer;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VoiceLoginPresenterImpl implements VoiceBaseView {

    private VoiceLoginView view;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Shared by both requests and rewritten by fillParams on each call; retries add to it, so its
     * contents always belong to the latest request.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Records the info from the latest fillParams call.
     */
    protected MobileLoginInfo loginInfo;

    static {
        PaladinResources.register("0e0261156804adc829f18c28a11e754c");
    }

    public VoiceLoginPresenterImpl(VoiceLoginView view) {
        this.view = view;
    }

    public void loginViaVoice(MobileLoginInfo info) {
        fillParams(info);
        view.showLoading();
        // Only errors reach onLoginError here; login has no retry path as verify does.
        subscriptions.add(EPassportApiClient.getInstance()
                .mobileLoginViaVoice(params)
                .compose(ApiResponseTransformers.passThroughTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(bizApiResponse -> checkResponse((BizApiResponse) bizApiResponse))
                .subscribe(bizApiResponse -> onLoginResponse((BizApiResponse) bizApiResponse),
                        throwable -> onLoginError(throwable)));
    }

    /**
     * 检查登录接口的返回结果
     *
     * @param bizApiResponse 登录接口的返回
     * @return 检查结果
     */
    Boolean checkResponse(BizApiResponse bizApiResponse) {
        // handleSensitiveUser decides whether the normal path continues; its lambda reports the
        // user straight to the view through onLoginSuccess, bypassing the session save in
        // onLoginResponse.
        return ApiResponseTransformers.handleSensitiveUser(view, bizApiResponse,
                (user) -> onLoginSuccess(user));
    }

    void onLoginSuccess(User user) {
        view.onLoginSuccess(user);
    }

    void onLoginResponse(BizApiResponse bizApiResponse) {
        view.hideLoading();
        // The user is saved before the view is told, so a callback that leaves the screen already
        // finds the session stored.
        UserSessionStore.saveUser(view.getFragmentActivity(), (User) bizApiResponse.getData());
        view.onLoginSuccess((User) bizApiResponse.getData());
    }

    void onLoginError(Throwable throwable) {
        view.hideLoading();
        view.onLoginFailed(throwable);
    }

    public void verifyVoiceCode(MobileLoginInfo info) {
        fillParams(info);
        requestVerify(info);
    }

    private void requestVerify(final MobileLoginInfo info) {
        view.showLoading();
        subscriptions.add(EPassportApiClient.getInstance().
                mobileVoiceVerify(params).
                compose(ApiResponseTransformers.passThroughTransformer()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                onErrorResumeNext(throwable -> onVerifyError(info, throwable)).
                subscribe(bizApiResponse -> onVerifySuccess((BizApiResponse) bizApiResponse),
                        throwable -> onVerifyFailure((Throwable) throwable)));
    }

    Observable onVerifyError(final MobileLoginInfo info, Throwable throwable) {
        view.hideLoading();
        return ErrorTransformer.transformError(view.getFragmentActivity(),
                throwable,
                params,
                (map) -> retryVerify(info, (Map) map));
    }

    void retryVerify(final MobileLoginInfo info, Map map) {
        // putAll keeps the original fields and overwrites any key the retry map repeats;
        // requestVerify then sends params without refilling them.
        params.putAll(map);
        requestVerify(info);
    }

    void onVerifySuccess(BizApiResponse bizApiResponse) {
        view.hideLoading();
        view.onVoiceVerifySuccess((SendSmsResult) bizApiResponse.getData());
    }

    void onVerifyFailure(Throwable throwable) {
        view.hideLoading();
        view.onVoiceVerifyFailed(throwable);
    }

    private void fillParams(@NonNull MobileLoginInfo info) {
        this.loginInfo = info;
        // Clearing first drops keys left by an earlier call, such as the isWaiMaiLogin flag or
        // retry fields, that this info no longer sets.
        params.clear();
        params.put("mobile", info.getMobile());
        params.put("voice_code", info.getSmsCode());
        // Numbers become strings by concatenation, so inter code 1 and part type 0 are sent as "1"
        // and "0".
        params.put("intercode", "" + info.getInterCode());
        params.put("part_type", "" + info.getPartType());
        params.put("dynamic_bg_source", "");
        // The key is present only for such logins, and its value is the key name itself.
        if (info.isWaiMaiLogin()) {
            params.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // unsubscribe, unlike clear, leaves the composite closed, so any request added afterward
        // is unsubscribed at once.
        subscriptions.unsubscribe();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

}
