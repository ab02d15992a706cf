/*
 * Drives the account-choice login: each request posts the chosen account's ticket with the mobile
 * info, runs on an IO thread, delivers on the main thread and reports back to the
 * ChooseAccountView. Errors pass through YodaVerifyHandler, which may start the same request
 * again. On the Wx-binding path, the Wx token and openid are kept in fields. Once login returns an
 * access token, a separate bind request is fired alongside saving the session token. Every request
 * is tracked in one CompositeSubscription that onDestroy clears, so the owning view must call
 * onDestroy when it goes away.
 */
package com.meituan.epassport.libcore.modules.chooseaccount;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.libcore.modules.base.YodaVerifyHandler;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.libcore.networkv2.ApiResponseHelper;
import com.meituan.epassport.libcore.networkv2.EPassportNewApiClient;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NeedAcctSwitch;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.LifecycleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class ChooseAccountPresenter implements ChooseAccountPresenterContract {

    static {
        PaladinResources.record("84834faa21b413fe103d028da0fa86ae");
    }

    /**
     * The screen this presenter reports to; it also supplies the activity used for lifecycle
     * checks, verification and token storage.
     */
    private ChooseAccountView view;
    /**
     * Holds the login, retry and bind subscriptions so that onDestroy can cancel them together.
     */
    private CompositeSubscription compositeSubscription;
    /**
     * Set by bindWxAndLogin and read only after the login response arrives; a later bindWxAndLogin
     * call before that response replaces them.
     */
    private String wxAccessToken;
    private String wxOpenId;

    public ChooseAccountPresenter(ChooseAccountView view) {
        this.view = view;
        this.compositeSubscription = new CompositeSubscription();
    }

    /**
     * Hands the list straight to the view, which builds the list UI; nothing is filtered or copied
     * here.
     */
    public void showAccountList(List<NeedAcctSwitch> accounts) {
        view.onInitAccountList(accounts);
    }

    public void loginWithTicket(MobileInfoNew mobileInfo, String ticket) {
        // When the activity is already finishing, nothing is sent and no view callback fires.
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        Map<String, String> postMap = new HashMap<>();
        postMap.put("ticket", ticket);
        // Mobile-info entries are added after the ticket, so a key named ticket in that map would
        // replace it.
        postMap.putAll(mobileInfo.createPostMap());
        requestMobileLogin(postMap, false);
    }

    public void bindWxAndLogin(MobileInfoNew mobileInfo, String ticket, String wxAccessToken, String wxOpenId) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        // Stored before the request starts because handleLoginResponse needs them later, outside
        // this call.
        this.wxAccessToken = wxAccessToken;
        this.wxOpenId = wxOpenId;

        Map<String, String> postMap = new HashMap<>();
        postMap.put("ticket", ticket);
        postMap.putAll(mobileInfo.createPostMap());
        requestMobileLogin(postMap, true);
    }

    /**
     * isBindWx travels with the request so that a retry after verification keeps the same path;
     * the result lands in handleLoginResponse or handleLoginException on the main thread.
     */
    private void requestMobileLogin(Map<String, String> postMap, boolean isBindWx) {
        compositeSubscription.add(EPassportNewApiClient.getInstance()
                .mobileLogin(postMap)
                .compose(ApiResponseHelper.getResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> handleLoginError(postMap, isBindWx, throwable))
                .subscribe(response -> handleLoginResponse(isBindWx, (EPassportApiResponse) response),
                        throwable -> handleLoginException((Throwable) throwable)));
    }

    // 登录出错时交给验证处理，验证通过后用同样的参数重新登录
    private rx.Observable handleLoginError(Map map, boolean isBindWx, Throwable throwable) {
        return YodaVerifyHandler.handleYodaVerify(view.getFragmentActivity(), throwable, map, o -> retryLogin(isBindWx, (Map) o));
    }

    /**
     * Starts a fresh request with the identical map and flag; it joins the same subscription set,
     * so onDestroy also cancels retries.
     */
    private void retryLogin(boolean isBindWx, Map map) {
        requestMobileLogin(map, isBindWx);
    }

    private void handleLoginResponse(boolean isBindWx, EPassportApiResponse response) {
        // Binding needs the new access token, so it is skipped when the data or its token is null;
        // the bind then runs on its own, and its outcome does not hold back the steps below.
        if (isBindWx && response.getData() != null && ((MobileSwitchResponse) response.getData()).getAccessToken() != null) {
            bindWx(((MobileSwitchResponse) response.getData()).getAccessToken().getAccessToken(), wxAccessToken, wxOpenId);
        }
        // The session token is saved and success is reported whether or not binding was started.
        UserSessionStore.saveToken(view.getFragmentActivity(), (TokenBaseModel) response.getData());
        view.onLoginSuccess((MobileSwitchResponse) response.getData());
    }

    void handleLoginException(Throwable throwable) {
        view.onLoginException(throwable);
    }

    /**
     * Binding is best-effort: if either early return below is taken, neither onWxBindSuccess nor
     * onWxBindFail is called.
     */
    private void bindWx(String accessToken, String thirdToken, String openId) {
        //若Activity无效，则不进行绑定操作
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }

        // Empty Wx values leave nothing to bind, for example when the caller passed null for the
        // token.
        if (TextUtils.isEmpty(thirdToken) || TextUtils.isEmpty(openId)) {
            return;
        }

        Map<String, String> bindPostMap = new HashMap<String, String>();
        //微信登录确定平台
        bindPostMap.put("third_platform", String.valueOf(1));
        //登录token
        bindPostMap.put("access_token", accessToken);
        //微信登录token
        bindPostMap.put("third_token", thirdToken);
        //微信登录openid
        bindPostMap.put("openid", openId);
        // 绑定微信账号
        compositeSubscription.add(EPassportApiClient.getInstance()
                .bindWX(bindPostMap)
                .compose(ApiResponseTransformers.passThroughTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleWxBindSuccess((BizApiResponse) response),
                        throwable -> handleWxBindError(throwable)));
    }

    private void handleWxBindSuccess(BizApiResponse response) {
        view.onWxBindSuccess();
    }

    private void handleWxBindError(Throwable throwable) {
        view.onWxBindFail(throwable);
    }


    @Override
    public void onDestroy() {
        // clear unsubscribes every pending login, retry and bind so no callback reaches a
        // destroyed view, and the set stays usable for later adds.
        compositeSubscription.clear();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

}
