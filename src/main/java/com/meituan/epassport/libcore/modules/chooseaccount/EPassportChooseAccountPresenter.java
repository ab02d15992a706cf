/*
 * Lets the user pick one of several accounts and log in with it, optionally binding WeChat
 * afterwards. setAccountListData passes the list straight to the view. Both choose methods build a
 * map from the ticket and the mobile info's post fields, then call accountLogin; the bind variant
 * first stores the WeChat token and openId in fields. On login success, if a bind was asked for
 * and the response has an access token, bindWX sends a second request with that new token. The
 * login is saved and reported without waiting for the bind, and onDestroy cancels all requests.
 */
package com.meituan.epassport.libcore.modules.chooseaccount;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.libcore.networkv2.ApiService;
import com.meituan.epassport.libcore.networkv2.RxTransformerV2;
import com.meituan.epassport.libcore.networkv2.model.NeedAcctSwitch;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.utils.LifecycleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class EPassportChooseAccountPresenter implements IEPassportChooseAccountPresenter {

    private IEPassportChooseAccountView chooseAccountView;
    private CompositeSubscription subscription;
    /**
     * Set only by chooseAccountLoginAndBindWX and read by the login success handler when it starts
     * the bind.
     */
    private String accessToken;
    private String openId;

    static {
        b.a("84834faa21b413fe103d028da0fa86ae");
    }

    public EPassportChooseAccountPresenter(IEPassportChooseAccountView chooseAccountView){
        this.chooseAccountView = chooseAccountView;
        this.subscription = new CompositeSubscription();
    }

    /**
     * 填充切换账号列表
     * @param accountList 账号列表
     */
    @Override
    public void setAccountListData(List<NeedAcctSwitch> accountList) {
        chooseAccountView.onInitAccountList(accountList);
    }

    /**
     * 选择账号登录
     * 请求登录接口，登录成功后保存返回的token
     * @param mobileInfo     选中账号的手机号信息
     * @param ticket         选中账号的登录ticket
     */
    @Override
    public void chooseAndLogin(MobileInfoNew mobileInfo, String ticket) {
        if (LifecycleUtils.isActivityFinish(chooseAccountView.getFragmentActivity())) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ticket", ticket);
        // putAll runs after the ticket is added, so a ticket key in the mobile post map would
        // replace the ticket argument.
        map.putAll(mobileInfo.createPostMap());
        accountLogin(map, false);
    }

    @Override
    public void chooseAccountLoginAndBindWX(MobileInfoNew mobileInfo, String ticket, String accessToken, String openId) {
        if (LifecycleUtils.isActivityFinish(chooseAccountView.getFragmentActivity())) {
            return;
        }
        // Stored in fields because the login callback reads them later; a second call before the
        // response arrives would overwrite them.
        this.accessToken = accessToken;
        this.openId = openId;
        Map<String, String> map = new HashMap<>();
        map.put("ticket", ticket);
        map.putAll(mobileInfo.createPostMap());
        accountLogin(map, true);
    }

    private void accountLogin(Map<String, String> needAcctSwitch, boolean bindWx) {
        Subscription s = ApiService.getInstance()
                .mobileLogin(needAcctSwitch)
                .compose(RxTransformerV2.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // If no access token is returned, the bind is skipped without any callback,
                    // and the login is still saved and reported.
                    if (bindWx && response.getData() != null && response.getData().getAccessToken() != null) {
                        // The bind is asynchronous, so saveTokenInfo and onLoginSuccess below run
                        // before its result arrives.
                        bindWX(response.getData().getAccessToken().getAccessToken(), accessToken, openId);
                    }

                    // response.getData() is passed on even when null; the null checks above guard
                    // only the bind.
                    StoreDelegate.saveTokenInfo(chooseAccountView.getFragmentActivity(), response.getData());
                    chooseAccountView.onLoginSuccess(response.getData());
                }, throwable -> {
                    chooseAccountView.onLoginException(throwable);
                });
        subscription.add(s);
    }

    private void bindWX(String loginAccessToken, String thirdToken, String open) {
        if (LifecycleUtils.isActivityFinish(chooseAccountView.getFragmentActivity())) return;
        // An empty WeChat token or openId skips the bind without calling onWxBindSuccess or
        // onWxBindFail.
        if (TextUtils.isEmpty(thirdToken) || TextUtils.isEmpty(open)) return;
        Map<String, String> params = new HashMap<>();
        // Sends the same four parameters as the bind presenter, but the access_token is the token
        // from the new login.
        params.put("third_platform", String.valueOf(1));
        params.put("access_token", loginAccessToken);
        params.put("third_token", thirdToken);
        params.put("openid", open);
        Subscription s = ApiHelper.getInstance().bindWX(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    chooseAccountView.onWxBindSuccess();
                }, throwable -> {
                    chooseAccountView.onWxBindFail(throwable);
                });
        subscription.add(s);
    }


    /**
     * Exposes the shared composite so callers can add subscriptions that onDestroy will also
     * cancel.
     */
    public CompositeSubscription getSubscription() {
        return subscription;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Unsubscribes pending login and bind requests so their callbacks no longer reach the
        // view.
        subscription.clear();
    }
}
