/*
 * Binds the logged-in account to WeChat in two steps: getting a WeChat token, then sending a bind
 * request. The constructor creates the WeChat API. If the WeChat app is installed, it registers a
 * local receiver for the WeChat login broadcast; if not, it hides the WeChat icon.
 * requestThirdPlatformToken stores the account token and asks the WeChat app for authorization. A
 * token reaching the receiver and onResume both call bindWX, which sends the request only when
 * both isOnReceive and isOnResume are true, so whichever arrives second triggers it. onPause
 * clears both flags, and onDestroy cancels pending requests and unregisters the receiver.
 */
package com.meituan.epassport.libcore.modules.bindwx;

import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.libcore.utils.EPManifestUtil;
import com.meituan.epassport.libcore.wxapi.IWXRegisterReceiver;
import com.meituan.epassport.libcore.wxapi.WXAccessToken;
import com.meituan.epassport.libcore.wxapi.WXLoginReceiver;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EpassportBindWXPresenter implements IEpassportBindWXPresenter {
    /**
     * Holds every bind request subscription so that onDestroy can cancel them all at once.
     */
    private CompositeSubscription mCompositeSubscription;
    private IEpassportBindWXView mBindView;

    /**
     * A null value means no receiver is registered; the register method checks this before
     * registering and the unregister method resets it.
     */
    private WXLoginReceiver receiver;
    private IWXAPI wxApi;

    /**
     * The account token passed to requestThirdPlatformToken, sent as access_token in the bind
     * request.
     */
    private String requestToken;
    private String thirdPlatformToken;
    private String openId;
    /**
     * These two flags gate bindWX: a bind is sent only after a WeChat token has arrived and while
     * the page is resumed.
     */
    private boolean isOnResume = false;
    private boolean isOnReceive = false;

    static {
        b.a("3cf6ba7959d6c1b76dc9f76d1d2f9655");
    }

    public EpassportBindWXPresenter(IEpassportBindWXView nBindView) {
        if (nBindView == null)
            throw new NullPointerException("IEPassportLoginView is null");
        mBindView = nBindView;
        mCompositeSubscription = new CompositeSubscription();
        wxApi = WXAPIFactory.createWXAPI(mBindView.getFragmentActivity(),
                EPManifestUtil.getWeiXinAppKey(mBindView.getFragmentActivity().getApplicationContext()), false);
        // Without the WeChat app no receiver is registered, so no token can arrive and bindWX
        // never passes its isOnReceive check.
        if (wxApi.isWXAppInstalled()) {
            registerWXBroadcast();
        } else {
            mBindView.onWXIconVisible(false);
        }
    }

    public void addDisposable(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    private void registerWXBroadcast() {
        // Skips registration when the hosting activity is already finishing.
        if (LifecycleUtils.isActivityFinish(mBindView.getFragmentActivity())) {
            return;
        }
        // The receiver null check prevents a second registration.
        if (receiver == null && mBindView != null) {
            IntentFilter filter = new IntentFilter();
            // Only broadcasts with the action weixinlogin reach this receiver.
            filter.addAction("weixinlogin");
            receiver = new WXLoginReceiver();
            receiver.setReceiver(new IWXRegisterReceiver() {
                @Override
                public void requestCodeSuccess() {

                }

                @Override
                public void requestCodeFail() {

                }

                @Override
                public void unregisterReceiver() {
                    // Lets the receiver detach itself; this also resets the field to null.
                    unRegisterWXBroadcast();
                }

                @Override
                public void requestToken() {
                    // The loading indicator shown here is hidden again in requestTokenSuccess or
                    // requestTokenFail.
                    if (mBindView != null) mBindView.showLoading();
                }

                @Override
                public void requestTokenSuccess(WXAccessToken wxAccessToken) {
                    if (mBindView != null) mBindView.hideLoading();
                    // A null token ends the flow silently: loading is hidden but no bind and no
                    // failure callback follow.
                    if (wxAccessToken == null) {
                        return;
                    }
                    thirdPlatformToken = wxAccessToken.getAccess_token();
                    openId = wxAccessToken.getOpenid();
                    // The flag is set before the call, so the bind goes out now if the page is
                    // already resumed, or otherwise on the next onResume.
                    isOnReceive = true;
                    bindWX(1, thirdPlatformToken, openId);
                }

                @Override
                public void requestTokenFail(String s) {
                    if (mBindView != null) {
                        mBindView.hideLoading();
                        mBindView.onWXGetTokenFailed();
                    }
                }

                @Override
                public void requestInfoSuccess(WXUserInfo wxUserInfo) {

                }

                @Override
                public void requestInfoFail(String s) {

                }
            });
            try {
                // If registration throws, the field goes back to null so unRegisterWXBroadcast
                // does not try to unregister it.
                LocalBroadcastManager.getInstance(mBindView.getFragmentActivity()).registerReceiver(receiver, filter);
            } catch (Exception e) {
                receiver = null;
            }
        }
    }

    private void unRegisterWXBroadcast() {
        // The field is cleared even when no unregister call is made, for example when the activity
        // is null.
        if (receiver != null && mBindView != null && mBindView.getFragmentActivity() != null)
            LocalBroadcastManager.getInstance(mBindView.getFragmentActivity()).unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void requestThirdPlatformToken(@NonNull String accessToken) {
        // Stored before the finishing check, then read by bindWX as the access_token parameter.
        this.requestToken = accessToken;
        if (LifecycleUtils.isActivityFinish(mBindView.getFragmentActivity())) {
            return;
        }
        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // Asks for the snsapi_userinfo scope with state epassport; the method returns nothing,
            // and binding continues in the receiver's requestTokenSuccess.
            req.scope = "snsapi_userinfo";
            req.state = "epassport";
            wxApi.sendReq(req);
        } else if (mBindView != null) {
            ToastUtils.show(mBindView.getFragmentActivity(), "请先安装微信");
        }
    }

    @Override
    public void onResume() {
        isOnResume = true;
        // Runs on every resume, but bindWX returns early unless a token has arrived since the last
        // onPause.
        bindWX(1, thirdPlatformToken, openId);
    }

    /**
     * Both callers pass 1 as the platform, which is sent as third_platform.
     */
    private void bindWX(int thirdPlatform, String thirdToken, String openId) {
        // 收到微信授权结果且页面处于前台时才发起绑定
        if (!isOnReceive || !isOnResume) {
            return;
        }
        if (LifecycleUtils.isActivityFinish(mBindView.getFragmentActivity())) {
            return;
        }

        // For example, with a stored account token plus a WeChat token and openid, the map holds
        // four entries, with third_platform set to "1".
        Map<String, String> params = new HashMap<>();
        params.put("third_platform", String.valueOf(thirdPlatform));
        params.put("access_token", requestToken);
        params.put("third_token", thirdToken);
        params.put("openid", openId);
        // Loading is hidden again in both the success and the error branch.
        mBindView.showLoading();
        // The request runs on the IO scheduler and results come back on the main thread, where the
        // view is updated.
        Subscription s = ApiHelper.getInstance().bindWX(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    mBindView.hideLoading();
                    mBindView.onWXBindSuccess();
                    // After a successful bind the WeChat entry is hidden, so the account cannot be
                    // bound twice from this page.
                    mBindView.onWXIconVisible(false);
                }, throwable -> {
                    mBindView.hideLoading();
                    mBindView.onWXBindFail(throwable);
                });
        mCompositeSubscription.add(s);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onPause() {
        // isOnReceive is cleared too, so a token received before this pause does not trigger a
        // bind on the next resume until requestTokenSuccess runs again.
        isOnResume = false;
        isOnReceive = false;
    }

    @Override
    public void onDestroy() {
        // Clearing unsubscribes any pending bind, so its callbacks no longer reach the view.
        mCompositeSubscription.clear();
        unRegisterWXBroadcast();
    }
}
